package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.content_user_space);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.userContent, SpaceFragment.newInstance(getIntent().getStringExtra("spaceUserId")))
                    .commit();
        }
    }
}
