package com.obnotor.dialectshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obnotor.dialectshow.R;

/**
 * "Loading more" footer of the grid lists: a spinner and a text.
 */
public class FooterView extends FrameLayout {

    public FooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
    }
}
