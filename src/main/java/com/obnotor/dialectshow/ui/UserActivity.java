package com.obnotor.dialectshow.ui;

import android.os.Bundle;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.fragment.SpaceFragment;

/**
 * Another user's space (extra spaceUserId), shown by the space page the main screen also uses.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setBackToolbar(getString(R.string.content_user_space));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.userContent, SpaceFragment.newInstance(getIntent().getStringExtra("spaceUserId")))
                    .commit();
        }
    }
}
