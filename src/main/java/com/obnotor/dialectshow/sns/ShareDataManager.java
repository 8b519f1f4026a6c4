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

    /**
     * The stored token ("token"), its expiry in ms ("expire"), the account's id ("uid") and name
     * ("name") of a type; empty values when not bound.
     */
    public Bundle getSnsInfo(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("token", sp.getString(type + "_token", ""));
        bundle.putLong("expire", sp.getLong(type + "_expire", 0));
        bundle.putString("uid", sp.getString(type + "_uid", ""));
        bundle.putString("name", sp.getString(type + "_name", ""));
        return bundle;
    }

    /** Stores a binding: the keys getSnsInfo returns. */
    public void saveSnsInfo(String type, Bundle info) {
        sp.edit().putString(type + "_token", info.getString("token", ""))
                .putLong(type + "_expire", info.getLong("expire", 0))
                .putString(type + "_uid", info.getString("uid", ""))
                .putString(type + "_name", info.getString("name", ""))
                .commit();
    }

    /** Forgets the binding of a type; the account's id stays, as the same account binds again. */
    public void clearSnsInfo(String type) {
        sp.edit().remove(type + "_token").remove(type + "_expire").remove(type + "_name").commit();
    }
}
