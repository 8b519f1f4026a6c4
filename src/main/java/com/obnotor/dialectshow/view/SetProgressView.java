/*
 * Wraps a full-screen PopupWindow that holds a text, a progress bar and a cancel button. Callers
 * show it over an anchor view, feed it progress fractions through setProgress, and hide it when
 * they are done. The cancel button only reports to the listener and does not dismiss the window,
 * so closing it stays the caller's job.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * Progress window over the whole screen for uploads and downloads: a text, a bar and a cancel
 * button that calls the OnCancelListener.
 */
public class SetProgressView {
    private final PopupWindow popupWindow;
    private final TextView progressText;
    private final ProgressBar progressBar;

    public interface OnCancelListener {
        void onCancel();
    }

    public SetProgressView(Context context, final OnCancelListener onCancelListener) {
        // Inflated without a parent, so the window's MATCH_PARENT sizes below decide the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.set_progress_view, null);
        progressText = (TextView) view.findViewById(R.id.progressText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then does nothing.
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void show(View anchor) {
        // While the window is already up, a second show call is skipped instead of showing it
        // again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** progress from 0 to 1. */
    public void setProgress(float progress, String text) {
        // The fraction is multiplied by 100 and truncated to an int: 0.756 gives 75.
        progressBar.setProgress((int) (progress * 100));
        progressText.setText(text);
    }
}
