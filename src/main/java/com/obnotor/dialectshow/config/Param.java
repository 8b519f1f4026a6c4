package com.obnotor.dialectshow.config;

/**
 * Run-time flags shared between screens.
 */
public class Param {
    /** The user logged in or out: screens refresh. */
    public static boolean loginStateChanged = false;
    /** The main page reloads its data. */
    public static boolean needMainChangeData = false;
    /** The personal page reloads its data. */
    public static boolean isPersonal = false;
    /** A WeChat share was just started. */
    public static boolean isWXShare = false;
    /** The server offers a newer version. */
    public static boolean hasNewVersion = false;
    /** The main tab shows its red dot. */
    public static boolean needAllPoint = false;
    /** Countdown before an SMS code can be requested again, in ms. */
    public static long time = 60000;
    /** Broadcast after a WeChat share; boolean extra "result". */
    public static final String SHARE_WECHAT_ACTION = "com.obnotor.dialectshow.SHARE_WECHAT";
}
