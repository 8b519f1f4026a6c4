/*
 * Shows a full-screen popup with a message and removes it on hide; calling show again while it is
 * up changes only the text.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * "Processing" window over the whole screen: a spinner and a message; it blocks the screen
 * until hide().
 */
public class ProgressWindow {
    private final PopupWindow popupWindow;
    private final TextView message;

    public ProgressWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_window, null);
        message = (TextView) view.findViewById(R.id.progressMsg);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void show(View anchor, String msg) {
        message.setText(msg);
        // A second show while the popup is visible only updates the text, so it is never shown
        // twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void hide() {
        // Calling hide when nothing is showing does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
