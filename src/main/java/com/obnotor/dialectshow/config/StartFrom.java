/*
 * Integer tags 1 through 13, with no gaps or repeats, so a value compared with startfrom picks out
 * exactly one origin screen. A new origin needs an unused number such as 14, never 0.
 */
package com.obnotor.dialectshow.config;

/**
 * Where the dubbing flow started (DialectShowApplication.startfrom); 0 means none.
 */
public class StartFrom {
    public static final int START_FROM_DETAIL = 1;
    public static final int START_FROM_VIDEO_DETAIL = 2;
    public static final int START_FROM_OFFLINE = 3;
    public static final int START_FROM_SOURCELIST = 4;
    public static final int START_FROM_VIDEOPREVIEW = 5;
    public static final int START_FROM_UPLOADVIDEO = 6;
    public static final int START_FROM_ATTENTION = 7;
    public static final int START_FROM_WEBVIEW = 8;
    public static final int START_FROM_COOPER = 9;
    public static final int START_FROM_OTHERUSERSPACE = 10;
    public static final int START_FROM_USERSPACE = 11;
    public static final int START_FROM_DRAFT = 12;
    public static final int START_FROM_SOURCE_SEARCH = 13;
}
