/*
 * afterTextChanged puts the right compound drawable in place while there is text and removes it
 * when the text is empty. onTouchEvent treats a finger lifted over the strip at the right end as a
 * tap on the icon, but only while the icon shows. The icon is sized at 1.5 times the text size,
 * e.g. 48 px for 32 px text.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end while it holds text. Tapping the icon empties the
 * text and tells the OnClearListener.
 */
public class ClearEditText extends EditText {
    private Drawable clearIcon;
    private OnClearListener onClearListener;

    public interface OnClearListener {
        void onClear();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.5f);
        clearIcon.setBounds(0, 0, size, size);
        // The icon starts hidden, and showClearIcon keeps the left, top and bottom drawables as
        // they are.
        showClearIcon(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIcon(s.length() > 0);
            }
        });
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, so non-null means the icon shows. The hit strip is the
        // icon's width left of the right padding, over the full height: with width 600, padding 20
        // and icon 48, any x of 532 or more counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            if (onClearListener != null) {
                onClearListener.onClear();
            }
            // Consuming the up event keeps the EditText's own handling from acting on the tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showClearIcon(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // setCompoundDrawables uses the bounds set in the constructor, so the icon keeps its
        // computed size.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }
}
