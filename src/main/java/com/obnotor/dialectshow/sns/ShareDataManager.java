package com.obnotor.dialectshow.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Keeps the tokens of the bound social accounts (qzone/tencent, sina, weixin) in SharedPreferences.
 */
public class ShareDataManager {
    private final SharedPreferences sp;

    public ShareDataManager(Context context) {
        sp = context.getSharedPreferences("sns", Context.MODE_PRIVATE);
    }

    /** The stored token ("token") and its expiry in ms ("expire") of a type; empty values when not bound. */
    public Bundle getSnsInfo(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("token", sp.getString(type + "_token", ""));
        bundle.putLong("expire", sp.getLong(type + "_expire", 0));
        return bundle;
    }
}
