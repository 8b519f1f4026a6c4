package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading indicator of the login and register screens; the same as TabLoadingView.
 */
public class TabLoadingView1 extends TabLoadingView {

    public TabLoadingView1(Context context) {
        super(context);
    }

    public TabLoadingView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
