/*
 * Lists three social account types with their binding state. A tap opens UnBindingActivity for a
 * bound type or binds an unbound one through Share, and the states are refreshed when binding
 * completes.
 */
package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.sns.ShareOauthListener;

/**
 * The social accounts bound to the app (QQ/Qzone, Sina, WeChat): a bound one opens
 * UnBindingActivity with its type, an unbound one binds through sns.Share.
 */
public class AccountBindActivity extends BaseActivity {
    /**
     * TYPES, ROWS and STATES are parallel arrays: index i of each belongs to the same account
     * type, so all three must keep the same order and length.
     */
    private static final String[] TYPES = {"qzone", "sina", "weixin"};
    private static final int[] ROWS = {R.id.bind_qzone, R.id.bind_sina, R.id.bind_weixin};
    private static final int[] STATES = {R.id.bind_qzone_state, R.id.bind_sina_state, R.id.bind_weixin_state};

    private Share mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        setBackToolbar(getString(R.string.account_bind_title));
        mShare = Share.getInstance(this, mDialectShowApplication);
        for (int i = 0; i < TYPES.length; i++) {
            // The type is copied into a final local so that each click listener captures its own
            // row's type.
            final String type = TYPES[i];
            findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(type);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // States are refreshed on every resume, not only at creation, because unbinding happens in
        // UnBindingActivity and then returns here.
        showStates();
    }

    private void showStates() {
        for (int i = 0; i < TYPES.length; i++) {
            TextView state = (TextView) findViewById(STATES[i]);
            if (mShare.isSnsBind(TYPES[i])) {
                // Shows the bound label followed by the account name that Share stored at binding.
                state.setText(getString(R.string.account_bound) + mShare.getSnsUser(TYPES[i]));
            } else {
                state.setText(R.string.account_unbound);
            }
        }
    }

    private void onRowClick(String type) {
        if (mShare.isSnsBind(type)) {
            Intent intent = new Intent(this, UnBindingActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
            return;
        }
        // Share posts the result to the main thread, so the toast and showStates below run on the
        // UI thread.
        mShare.snsBind(this, type, new ShareOauthListener() {
            @Override
            public void onOauthComplete(String tag, Bundle values) {
                Toast.makeText(AccountBindActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                showStates();
            }

            @Override
            public void onOauthError(String tag, String error) {
                Toast.makeText(AccountBindActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOauthCancel(String tag, Bundle values) {
            }
        });
    }
}
