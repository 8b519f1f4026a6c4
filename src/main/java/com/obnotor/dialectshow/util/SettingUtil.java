package com.obnotor.dialectshow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obnotor.dialectshow.entity.User;

/**
 * The app's stored settings, in the SharedPreferences file DIALECTSHOW.
 */
public class SettingUtil {
    public static final String DIALECTSHOW = "DIALECTSHOW";
    private static final String KEY_USER = "user";
    private static final String KEY_PLAY_SET = "playSet";
    private static final String KEY_SYSTEM_MSG_DATE = "systemMsgDate";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(DIALECTSHOW, Context.MODE_PRIVATE);
    }

    /** The logged-in user, or null when logged out. */
    public static User getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /** Stores the logged-in user; null logs out. */
    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        editor.commit();
    }

    /** A setting whose type follows def (Boolean, Integer, Long, Float or String); def when absent. */
    public static Object getParam(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        return sp.getString(key, def == null ? null : def.toString());
    }

    /** Stores a setting by the type of value (Boolean, Integer, Long, Float, else its text). */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /** Auto-play setting: 1025 always, 1024 on Wi-Fi only (default), another value never. */
    public static int getPlaySet(Context context) {
        return prefs(context).getInt(KEY_PLAY_SET, 1024);
    }

    public static void setPlaySet(Context context, int playSet) {
        prefs(context).edit().putInt(KEY_PLAY_SET, playSet).commit();
    }

    /** Date of the newest message summary already fetched; "" before the first. */
    public static String getSystemMsgDate(Context context) {
        return prefs(context).getString(KEY_SYSTEM_MSG_DATE, "");
    }

    /** Stores the date getSystemMsgDate returns. */
    public static void setSystemMsgDateBendi(Context context, String date) {
        prefs(context).edit().putString(KEY_SYSTEM_MSG_DATE, date).commit();
    }
}
