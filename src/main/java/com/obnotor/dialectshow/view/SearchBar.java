/*
 * Inflates a text field and a search button into a horizontal row and exposes both, so the screen
 * wires the button and reads the typed text itself. Touching the field raises the public
 * isOnTouched flag, which the bar itself never clears.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * Search box: a ClearEditText and a search button. isOnTouched is set when the field is touched;
 * the screen resets it after hiding the keyboard.
 */
public class SearchBar extends LinearLayout {
    /**
     * Set true on every touch of the field; only outside code sets it back.
     */
    public boolean isOnTouched;
    private ClearEditText clearEditText;
    private TextView btnSearch;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        clearEditText = (ClearEditText) findViewById(R.id.searchEdit);
        btnSearch = (TextView) findViewById(R.id.btnSearch);
        clearEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isOnTouched = true;
                // Returning false leaves the touch unconsumed, so the field still gets focus,
                // cursor and keyboard as usual.
                return false;
            }
        });
    }

    public void setHintText(String hint) {
        clearEditText.setHint(hint);
    }

    public TextView getBtnSearch() {
        return btnSearch;
    }

    public ClearEditText getClearEditText() {
        return clearEditText;
    }

    /**
     * Returns the text as typed, with no trimming; an empty field gives an empty string.
     */
    public String getEditContent() {
        return clearEditText.getText().toString();
    }
}
