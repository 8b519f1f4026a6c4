package com.obnotor.dialectshow.config;

/**
 * App-wide settings.
 */
public class Config {
    /** Secret that signs every request of util.HttpClient; set at start-up from AppSecrets. */
    public static String MD5_SIGN = "";
    public static boolean Debug = false;
    /** Screen width in px, set once by the first BaseActivity. */
    public static int screen_width;
}
