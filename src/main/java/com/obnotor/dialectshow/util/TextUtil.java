package com.obnotor.dialectshow.util;

import android.text.TextUtils;

/**
 * Text checks.
 */
public class TextUtil {

    /** Null or "". */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** A password: 6 to 16 letters or digits. */
    public static boolean isPwd(String text) {
        return text != null && text.matches("[A-Za-z0-9]{6,16}");
    }
}
