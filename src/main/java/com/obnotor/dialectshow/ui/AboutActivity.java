/*
 * Shows the app's version, formatted into the account_version string from
 * DialectShowApplication.version, under a back toolbar.
 */
package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setBackToolbar, because that method looks up R.id.toolbar in
        // this layout.
        setContentView(R.layout.activity_about);
        setBackToolbar(getString(R.string.account_about_title));
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.account_version, DialectShowApplication.version));
    }
}
