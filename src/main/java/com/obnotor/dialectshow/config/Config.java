package com.obnotor.dialectshow.config;

import android.content.res.Resources;

/**
 * App-wide settings.
 */
public class Config {
    /** Secret that signs every request of util.HttpClient; set at start-up from AppSecrets. */
    public static String MD5_SIGN = "";
    public static boolean Debug = false;
    /** Screen width in px; BaseActivity sets it again from its window. */
    public static int screen_width = Resources.getSystem().getDisplayMetrics().widthPixels;
}
