/*
 * Sums the weights of the text kept outside the replaced range, then admits new characters one by
 * one until their weights pass what is left.
 */
package com.obnotor.dialectshow.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the weighted length of a text: an ASCII character counts 1, any other (Chinese) 2.
 */
public class CustomLengthFilter implements InputFilter {
    private final int max;

    public CustomLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: max 10 and "ab中" kept whole (weight 4) leaves keep 6; inserting "中中中x" reaches
        // 6 after three Chinese characters, x makes 7, so "中中中" is returned.
        int keep = max - length(dest, 0, dstart) - length(dest, dend, dest.length());
        int used = 0;
        for (int i = start; i < end; i++) {
            used += source.charAt(i) < 128 ? 1 : 2;
            if (used > keep) {
                return source.subSequence(start, i);
            }
        }
        // null tells the framework to accept the input unchanged.
        return null;
    }

    private static int length(CharSequence text, int start, int end) {
        int length = 0;
        for (int i = start; i < end; i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
