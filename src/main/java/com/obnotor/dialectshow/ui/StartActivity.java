/*
 * Splash screen that shows full screen for one second, then routes the user. With no location code
 * saved in the shared preferences it opens LocationActivity; otherwise it opens MainActivity,
 * passing on the push message and any nonzero tab index it was launched with. The delayed route
 * runs on a Handler whose pending callbacks are dropped in onDestroy.
 */
package com.obnotor.dialectshow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.util.SettingUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class StartActivity extends Activity {
    private String latitude;// 纬度
    private String longitude;// 经度
    private SharedPreferences sp;
    private String localCode;
    private String pushmsg = "";
    /**
     * Zero means no index was passed, and only nonzero values are forwarded to MainActivity.
     */
    private int index = 0;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        StatConfig.setDebugEnable(Config.Debug);
        StatService.trackCustomEvent(this, "onCreate","");
        // getStringExtra returns null when the extra is absent, which overwrites the empty
        // default, and that null is forwarded unchanged.
        pushmsg = getIntent().getStringExtra("pushmsg");
        index = getIntent().getIntExtra("index",0);
        // 得到当前窗口
        final Window win = getWindow();
        // 设置当前窗体为全屏
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                sp = getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE);
                latitude = sp.getString("latitude", null);
                longitude = sp.getString("longitude", null);
                localCode = sp.getString("localCode", null);
                // isEmpty treats a missing (null) code and an empty stored code alike, and both
                // send the user to pick a location.
                if (TextUtils.isEmpty(localCode)) {
                    startActivity(new Intent(StartActivity.this,LocationActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pushmsg",pushmsg);
                    if(index != 0){
                        intent.putExtra("index",index);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so leaving within the second means the
        // route runnable never starts an activity from a destroyed splash.
        mHandler.removeCallbacksAndMessages(null);
    }
}
