package com.obnotor.dialectshow.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnotor.dialectshow.R;

/**
 * Sheet that slides up at the bottom of the screen over a dim background view. The background is
 * shown with the sheet; whoever dismisses the sheet hides the background again.
 */
public class CustomPopWindow extends PopupWindow {

    public CustomPopWindow() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param yOffset   distance from the bottom of the screen
     * @param focusable whether the sheet takes the keyboard focus (back key)
     * @param onDismissListener called when the sheet closes; may be null
     */
    public void showPopupWindow(View contentView, View bgView, int yOffset, boolean focusable,
                                OnDismissListener onDismissListener) {
        setContentView(contentView);
        setFocusable(focusable);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.anim_report_dialog);
        setOnDismissListener(onDismissListener);
        bgView.setVisibility(View.VISIBLE);
        showAtLocation(bgView, Gravity.BOTTOM, 0, yOffset);
    }
}
