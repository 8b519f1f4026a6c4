/*
 * Loads the native AppSecrets library once, when the class initializes, and exposes its two static
 * native methods.
 */
package com.obnotor.dialectshow;

import android.content.Context;

public class AppSecrets {

    static {
        System.loadLibrary("AppSecrets");
    }

    public native static boolean initialize(Context context);
    public native static String getAppSecretForNetClient();
}
