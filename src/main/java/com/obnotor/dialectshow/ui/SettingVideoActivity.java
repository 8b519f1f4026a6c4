/*
 * Preselects one of two radio buttons from the stored play setting and writes the matching
 * constant back on each change, so the stored value and the checked button stay in step.
 */
package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.util.SettingUtil;

/**
 * Autoplay of films: always (1025) or on Wi-Fi only (1024), the value the players read through
 * SettingUtil.getPlaySet.
 */
public class SettingVideoActivity extends BaseActivity {
    private static final int PLAY_ALWAYS = 1025;
    private static final int PLAY_WIFI = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video);
        setBackToolbar(getString(R.string.account_video_title));
        RadioGroup playSet = (RadioGroup) findViewById(R.id.play_set);
        // Any stored value other than PLAY_ALWAYS checks the Wi-Fi-only button.
        playSet.check(SettingUtil.getPlaySet(this) == PLAY_ALWAYS ? R.id.play_always : R.id.play_wifi);
        // The listener is attached after check(), so the preselection above does not write the
        // setting back.
        playSet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than play_always is saved as PLAY_WIFI.
                SettingUtil.setPlaySet(SettingVideoActivity.this,
                        checkedId == R.id.play_always ? PLAY_ALWAYS : PLAY_WIFI);
            }
        });
    }
}
