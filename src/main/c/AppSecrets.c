/* Native side of com.obnotor.dialectshow.AppSecrets. The secret is a run-time setting,
 * the environment variable DIALECTSHOW_APP_SECRET (empty when unset); no secret is kept here. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jboolean JNICALL
Java_com_obnotor_dialectshow_AppSecrets_initialize(JNIEnv *env, jclass cls, jobject context) {
    return context != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_obnotor_dialectshow_AppSecrets_getAppSecretForNetClient(JNIEnv *env, jclass cls) {
    const char *secret = getenv("DIALECTSHOW_APP_SECRET");
    return (*env)->NewStringUTF(env, secret != NULL ? secret : "");
}
