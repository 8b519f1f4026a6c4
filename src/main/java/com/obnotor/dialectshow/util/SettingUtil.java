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
}
