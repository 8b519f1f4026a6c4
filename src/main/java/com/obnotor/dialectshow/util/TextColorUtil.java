package com.obnotor.dialectshow.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Coloured parts of a text.
 */
public class TextColorUtil {

    /** Shows text in tv with its last occurrence of part in color ("#rrggbb"). */
    public static void setColorTextView(TextView tv, String text, String part, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.lastIndexOf(part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
    }
}
