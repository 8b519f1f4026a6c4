package com.obnotor.dialectshow.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.util.TextUtil;

import java.util.UUID;

/**
 * Binding (sign-in) and sharing with the social platforms "qzone" (QQ), "sina" and "weixin".
 * The platforms' services are not part of the app: each request is accepted and answered as done
 * through the listener, on the main thread. A binding (token valid 90 days, the account's id and
 * name) is kept in the app's ShareDataManager; the QQ one under "tencent", where the QQ share
 * reads its token.
 */
public class Share {
    private static final long EXPIRE = 90L * 24 * 60 * 60 * 1000;

    private final ShareDataManager dataManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Share(ShareDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public static Share getInstance(Context context, DialectShowApplication app) {
        return new Share(app.mShareDataManager);
    }

    private static String key(String type) {
        return "qzone".equals(type) ? "tencent" : type;
    }

    public boolean isSnsBind(String type) {
        Bundle info = dataManager.getSnsInfo(key(type));
        return !TextUtil.isEmpty(info.getString("token"))
                && info.getLong("expire") > System.currentTimeMillis();
    }

    /** The bound account's name, "" when not bound. */
    public String getSnsUser(String type) {
        return dataManager.getSnsInfo(key(type)).getString("name");
    }

    /**
     * Binds the account of a type: a new token; the account's id stays the same for the type.
     * The listener gets "uid", "token", "expire" (ms) and "name".
     */
    public void snsBind(Activity activity, final String type, final ShareOauthListener listener) {
        String uid = dataManager.getSnsInfo(key(type)).getString("uid");
        if (TextUtil.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
        }
        final Bundle info = new Bundle();
        info.putString("uid", uid);
        info.putString("token", UUID.randomUUID().toString().replace("-", ""));
        info.putLong("expire", System.currentTimeMillis() + EXPIRE);
        info.putString("name", "用户" + uid.substring(0, 6));
        dataManager.saveSnsInfo(key(type), info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOauthComplete(type, info);
            }
        });
    }

    public void snsUnBind(String type) {
        dataManager.clearSnsInfo(key(type));
    }

    /**
     * Shares the "content" text (and the picture at "coverpath") to a bound account; an account
     * not bound gets an error.
     */
    public void snsShare(Activity activity, final String type, Bundle params, final ShareRequestListener listener) {
        final boolean bound = isSnsBind(type);
        final String content = params.getString("content");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bound) {
                    listener.onRequestComplete(type, content);
                } else {
                    listener.onRequestError(type, type + " not bound");
                }
            }
        });
    }

    /** Binding answers at once, so no result of another screen is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
