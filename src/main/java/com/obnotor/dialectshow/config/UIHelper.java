package com.obnotor.dialectshow.config;

import android.app.Activity;
import android.content.Intent;

import com.obnotor.dialectshow.ui.MainActivity;

/**
 * Screens opened from several places.
 */
public class UIHelper {

    /**
     * After a login whose profile is not complete: the main screen on the user's own space, where
     * the profile is kept; the screens above it close and the main screen reloads for the user.
     */
    public static void goPersonalActivity(Activity activity) {
        Param.loginStateChanged = true;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", MainActivity.PAGE_SPACE);
        activity.startActivity(intent);
    }
}
