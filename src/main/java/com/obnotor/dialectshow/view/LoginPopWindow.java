/*
 * Offers phone and social logins in a bottom popup and reports the outcome through
 * OnLoginListener. Phone login runs in LoginActivity and comes back through onActivityResult,
 * which the host activity must forward. The social buttons authorize through Share, post the
 * returned uid and token to POST_LOGIN, and on a code-0 reply store the user, rebind push and
 * choose the next screen. Every failure path after the network check goes through fail, which
 * shows a toast and calls loginfail.
 */
package com.obnotor.dialectshow.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.UIHelper;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.sns.ShareOauthListener;
import com.obnotor.dialectshow.sns.api.Util;
import com.obnotor.dialectshow.ui.LoginActivity;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * The "please log in" popup shown when a logged-out user acts: phone login opens LoginActivity
 * (request 1028, answered through onActivityResult); QQ, Sina and WeChat bind the account through
 * sns.Share, then log in at the backend with it (POST_LOGIN type 1 QQ, 2 Sina, 3 WeChat; the
 * phone is type 4).
 */
public class LoginPopWindow {
    private static final int REQUEST_LOGIN = 1028;

    private final Activity activity;
    private final DialectShowApplication app;
    private final PopupWindow popupWindow;
    /**
     * The dimming view passed to show; the dismiss listener hides it again, whatever closed the
     * popup.
     */
    private View bgView;
    private OnLoginListener onLoginListener;

    public interface OnLoginListener {
        void loginSuccess();

        void loginfail();

        void login_qq();

        void login_sina();
    }

    public LoginPopWindow(Activity activity, DialectShowApplication app) {
        this.activity = activity;
        this.app = app;
        View view = activity.getLayoutInflater().inflate(R.layout.login_pop_window, null);
        // The true argument makes the popup focusable, so the back key and outside touches reach
        // it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older platform versions only dismiss on an outside
        // touch when one is present.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
            }
        });
        view.findViewById(R.id.login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes to the host activity, not to this object, so the host must pass
                // it on to onActivityResult below.
                LoginPopWindow.this.activity.startActivityForResult(
                        new Intent(LoginPopWindow.this.activity, LoginActivity.class), REQUEST_LOGIN);
            }
        });
        view.findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoginListener != null) {
                    onLoginListener.login_qq();
                }
                // QQ and Sina tell the listener before authorizing; WeChat goes straight to
                // snsLogin.
                snsLogin("qzone", "1");
            }
        });
        view.findViewById(R.id.login_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoginListener != null) {
                    onLoginListener.login_sina();
                }
                snsLogin("sina", "2");
            }
        });
        view.findViewById(R.id.login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsLogin("weixin", "3");
            }
        });
        view.findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    /** Shows the popup at the bottom, over bgView made visible as the dim background. */
    public void show(View bgView) {
        this.bgView = bgView;
        bgView.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(bgView, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /** The phone login's screen closed: logged in or not. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // Success is judged by whether DialectShowApplication.user is set, not by resultCode; the
        // popup closes either way.
        dismiss();
        if (onLoginListener != null) {
            if (DialectShowApplication.user != null) {
                onLoginListener.loginSuccess();
            } else {
                onLoginListener.loginfail();
            }
        }
    }

    private void snsLogin(String snsType, final String loginType) {
        // Without a network the popup stays open and the listener is not told.
        if (!CommonUtils.isNetworkConnect(activity)) {
            Toast.makeText(activity, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
            return;
        }
        Share.getInstance(activity, app).snsBind(activity, snsType, new ShareOauthListener() {
            @Override
            public void onOauthComplete(String tag, Bundle values) {
                // The Share bundle must hold "uid" and "token"; loginType becomes the backend's
                // type field.
                login(values.getString("uid"), values.getString("token"), loginType);
            }

            @Override
            public void onOauthError(String tag, String error) {
                fail(activity.getString(R.string.account_login_fail));
            }

            // Cancelling leaves the popup open and calls neither listener method.
            @Override
            public void onOauthCancel(String tag, Bundle values) {
            }
        });
    }

    private void login(String uid, String token, String type) {
        // A TreeMap sends the parameters in key order: deviceInfo, oauthToken, oauthUid, type.
        Map<String, String> map = new TreeMap<>();
        map.put("oauthToken", token);
        map.put("oauthUid", uid);
        map.put("type", type);
        map.put("deviceInfo", "");
        HttpClient.post(activity, HttpConfig.POST_LOGIN, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult result = new Gson().fromJson(response.toString(), CommonResult.class);
                // Any non-zero code counts as a refusal, and the server's message is shown as it
                // is.
                if (result.getCode() != 0) {
                    fail(result.getMsg());
                    return;
                }
                try {
                    // A code-0 reply with no "data" string throws JSONException and ends as a
                    // failure.
                    loggedIn(new Gson().fromJson(response.getString("data"), User.class));
                } catch (JSONException e) {
                    fail(activity.getString(R.string.account_login_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads, for JSON and plain-text error bodies, show the same
                // network message.
                fail("亲，请检查您的网络状况~");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail("亲，请检查您的网络状况~");
            }
        }, true);
    }

    /** Stores the user as LoginActivity does; an incomplete profile opens the own space. */
    private void loggedIn(User user) {
        // The user is set in memory before it is persisted and before push is rebound, so code run
        // from here on sees the logged-in state.
        DialectShowApplication.user = user;
        SettingUtil.setUser(activity, user);
        // Push is unregistered first and then bound again, now for this user.
        XGPushManager.unregisterPush(activity);
        Util.bindXgPush(activity, app);
        Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
        dismiss();
        // A value of 1 opens the personal screen; any other value saves the user's location and
        // raises the Param flags for other screens to reload.
        if (user.getIs_complete_info() == 1) {
            UIHelper.goPersonalActivity(activity);
        } else {
            SharedPreferences.Editor editor = activity.getSharedPreferences(SettingUtil.DIALECTSHOW, 0).edit();
            editor.putString("latitude", user.getLatitude());
            editor.putString("longitude", user.getLongitude());
            editor.putString("localCode", user.getLocal_code());
            // commit writes synchronously, so the values are on disk before the flags are raised.
            editor.commit();
            Param.loginStateChanged = true;
            Param.needMainChangeData = true;
        }
        // loginSuccess follows in both branches, after the popup is dismissed.
        if (onLoginListener != null) {
            onLoginListener.loginSuccess();
        }
    }

    private void fail(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        if (onLoginListener != null) {
            onLoginListener.loginfail();
        }
    }
}
