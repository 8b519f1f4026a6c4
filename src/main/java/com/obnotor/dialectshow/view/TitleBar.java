/*
 * Builds a horizontal bar from the title_bar layout, with a settable title text and a back button
 * that finishes the hosting activity.
 */
package com.obnotor.dialectshow.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * Title bar: a back arrow that closes the screen, and the title.
 */
public class TitleBar extends LinearLayout {
    private TextView titleText;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set in the layout XML is kept; only a bar without one gets the title_bg
        // colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        titleText = (TextView) findViewById(R.id.titleText);
        findViewById(R.id.titleBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the view's context is not an Activity, such as an application context or a
                // wrapper around one, the back button does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
