/*
 * Checks that application start-up fills Config.MD5_SIGN and initialises the image loader. It then
 * checks that a second onCreate picks up the user saved through SettingUtil, and that the dialect,
 * image cache and temp folders exist afterwards.
 */
package com.obnotor.dialectshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DialectShowApplicationTest {

    @Test
    public void startUpSetsSecretUserFoldersAndImageLoader() throws Exception {
        DialectShowApplication app = (DialectShowApplication) RuntimeEnvironment.getApplication();
        // surefire passes DIALECTSHOW_APP_SECRET=test-secret to the native side
        assertEquals("test-secret", Config.MD5_SIGN);
        assertTrue(ImageLoader.getInstance().isInited());

        // The user is saved before onCreate so that onCreate can read it back from the settings.
        User user = new com.google.gson.Gson().fromJson("{\"user_id\":\"7\",\"token\":\"t\"}", User.class);
        SettingUtil.setUser(app, user);
        // Called again by hand, because Robolectric ran onCreate before the user was saved.
        app.onCreate();
        assertEquals("7", DialectShowApplication.user.getUser_id());

        // Waits up to 5 seconds for the temp folder to appear. A timeout is not reported here; the
        // assertions below fail instead.
        long deadline = System.currentTimeMillis() + 5000;
        while (!new File(FileUtils.TEMP_DIR).isDirectory() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(new File(FileUtils.DIALECT_DIR).isDirectory());
        assertTrue(new File(FileUtils.IMG_CACHE_DIR).isDirectory());
        assertTrue(new File(FileUtils.TEMP_DIR).isDirectory());
    }
}
