package com.obnotor.dialectshow.sns;

import android.os.Bundle;

/**
 * Result of binding (authorizing) a social account.
 */
public interface ShareOauthListener {

    void onOauthComplete(String tag, Bundle values);

    void onOauthError(String tag, String error);

    void onOauthCancel(String tag, Bundle values);
}
