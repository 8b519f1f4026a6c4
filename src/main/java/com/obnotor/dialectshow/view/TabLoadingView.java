package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obnotor.dialectshow.R;

/**
 * Loading indicator over an area: hidden until startLoading(), hidden again by LoadingComplete().
 * While shown it takes the touches meant for the views under it.
 */
public class TabLoadingView extends LinearLayout {

    public TabLoadingView(Context context) {
        this(context, null);
    }

    public TabLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.tab_loading_view, this, true);
        setVisibility(GONE);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void LoadingComplete() {
        setVisibility(GONE);
    }
}
