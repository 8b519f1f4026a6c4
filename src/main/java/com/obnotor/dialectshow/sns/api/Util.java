package com.obnotor.dialectshow.sns.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.ui.VideoPreviewActivity;
import com.obnotor.dialectshow.util.JumpUtil;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

/**
 * Push registration of the logged-in user, and the native actions a web page asks for.
 */
public class Util {

    /** Registers the device for push under the logged-in user's id. */
    public static void bindXgPush(Context context, DialectShowApplication app) {
        if (DialectShowApplication.user != null) {
            XGPushManager.registerPush(context, DialectShowApplication.user.getUser_id());
        }
    }

    /**
     * Runs what a web page asks through invokeClient, by "action":
     * "film" (filmId, filmUserId) opens the film, "source" (sourceId, sourceUserId) the source,
     * "space" (userId) the user's space, "dubbing" (sourceId, sourceUserId, optional filmId) the
     * dubbing of the source. Other actions are ignored.
     */
    public static void processWebJson(JSONObject json, Activity activity) {
        String action = json.optString("action");
        if ("film".equals(action)) {
            JumpUtil.goVideoDetail(activity, json.optString("filmId"), json.optString("filmUserId"));
        } else if ("source".equals(action)) {
            Intent intent = new Intent(activity, VideoPreviewActivity.class);
            intent.putExtra("sourceId", json.optString("sourceId"));
            intent.putExtra("sourceUserId", json.optString("sourceUserId"));
            activity.startActivity(intent);
        } else if ("space".equals(action)) {
            JumpUtil.goUserSpace(activity, json.optString("userId"));
        } else if ("dubbing".equals(action)) {
            JumpUtil.goDubbing(activity, json.optString("sourceId"), json.optString("sourceUserId"),
                    StartFrom.START_FROM_WEBVIEW, json.optString("filmId"));
        }
    }
}
