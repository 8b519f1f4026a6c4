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
    /** video_scale of a square video; any other value means 16:9. */
    public static final String SCALE_1_1 = "1:1";
    /** Build.MODEL values (Meizu M3 family) whose video view needs play type 2. */
    public static final String[] M3_STR = {"M3", "M3s", "m3 note", "M3 Note"};
    /** Share targets, the "type" of POST_SHARE. */
    public static final int FRIENDCIRCLE = 2;
    public static final int SINA = 3;
    public static final int QZONE = 5;
}
