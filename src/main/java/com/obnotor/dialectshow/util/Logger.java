package com.obnotor.dialectshow.util;

import android.util.Log;

import com.obnotor.dialectshow.config.Config;

/**
 * android.util.Log, only while Config.Debug is on; a null message is logged as "null".
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (Config.Debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Config.Debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Config.Debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
