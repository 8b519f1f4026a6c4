/*
 * Holds a single wrap-content PopupWindow with a spinner layout, shown centred in the anchor's
 * window and dismissed by hide. Both calls check isShowing first, so repeating show or hide does
 * nothing extra.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnotor.dialectshow.R;

/**
 * A small spinner in the middle of the screen while a request runs.
 */
public class TinyProgressWindow {
    private final PopupWindow popupWindow;

    public TinyProgressWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tiny_progress_window, null);
        // Inflated without a parent, so the window sizes itself to the layout's own content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View anchor) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
