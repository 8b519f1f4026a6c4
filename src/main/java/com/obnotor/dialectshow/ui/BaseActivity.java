package com.obnotor.dialectshow.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.config.Config;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: the application object, the screen width (also kept in
 * Config.screen_width) and the session analytics.
 */
public class BaseActivity extends AppCompatActivity {
    protected DialectShowApplication mDialectShowApplication;
    protected int mScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialectShowApplication = (DialectShowApplication) getApplication();
        if (Config.screen_width == 0) {
            Config.screen_width = getResources().getDisplayMetrics().widthPixels;
        }
        mScreenWidth = Config.screen_width;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }
}
