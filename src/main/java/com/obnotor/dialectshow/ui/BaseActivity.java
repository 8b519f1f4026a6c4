package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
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

    /** The screen's toolbar as its action bar, with the title and a back arrow that closes the screen. */
    protected Toolbar setBackToolbar(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbar;
    }
}
