/*
 * Starts screens through Intents whose extras carry the ids each target reads: a user's space, a
 * film's detail page, the feedback form, the dubbing flow and banner targets. Each method fills an
 * Intent and starts it from the given context. goDubbing also writes
 * DialectShowApplication.startfrom first. fromHotBannerJump picks the target from the banner's
 * type and reuses goVideoDetail for films.
 */
package com.obnotor.dialectshow.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.entity.Ad;
import com.obnotor.dialectshow.ui.CushionActivity;
import com.obnotor.dialectshow.ui.FeedbackActivity;
import com.obnotor.dialectshow.ui.InternetActivity;
import com.obnotor.dialectshow.ui.MainActivity;
import com.obnotor.dialectshow.ui.UserActivity;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.ui.VideoPreviewActivity;

/**
 * Navigation shared by the lists and detail pages.
 */
public class JumpUtil {

    /** A user's space; the logged-in user's own space is the main screen's space page. */
    public static void goUserSpace(Context context, String userId) {
        Intent intent;
        // When nobody is logged in, user is null and the call goes to UserActivity; a null userId
        // never equals the logged-in id, so it also ends there.
        if (DialectShowApplication.user != null && DialectShowApplication.user.getUser_id().equals(userId)) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("index", MainActivity.PAGE_SPACE);
            // CLEAR_TOP with SINGLE_TOP closes the screens above an existing MainActivity and
            // hands it this intent with its "index", instead of stacking a second main screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(context, UserActivity.class);
            intent.putExtra("spaceUserId", userId);
        }
        context.startActivity(intent);
    }

    public static void goVideoDetail(Context context, String filmId, String filmUserId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("filmId", filmId);
        intent.putExtra("filmUserId", filmUserId);
        context.startActivity(intent);
    }

    /** type: 1 feedback, 2 source, 3 film, 4 comment; remark names the reported object. */
    public static void goFeedback(Context context, int type, String remark) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("remark", remark);
        context.startActivity(intent);
    }

    /** Prepares the source for dubbing; the upload returns to the screen startFrom names. */
    public static void goDubbing(Context context, String sourceId, String sourceUserId, int startFrom, String filmId) {
        // The value travels in a static field rather than in the bundle, so a later goDubbing call
        // overwrites it before the earlier flow has used it.
        DialectShowApplication.startfrom = startFrom;
        Intent intent = new Intent(context, CushionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", sourceId);
        bundle.putString("sourceUserId", sourceUserId);
        bundle.putString("filmId", filmId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** A banner: type 1 a film, 2 a source, otherwise the web page of its url. */
    public static void fromHotBannerJump(Context context, Ad ad) {
        if (ad.type == 1) {
            goVideoDetail(context, ad.id, ad.uid);
        } else if (ad.type == 2) {
            Intent intent = new Intent(context, VideoPreviewActivity.class);
            intent.putExtra("sourceId", ad.id);
            intent.putExtra("sourceUserId", ad.uid);
            context.startActivity(intent);
        } else if (!TextUtil.isEmpty(ad.url)) {
            Intent intent = new Intent(context, InternetActivity.class);
            intent.putExtra("url", ad.url);
            intent.putExtra("title", "");
            context.startActivity(intent);
        }
    }
}
