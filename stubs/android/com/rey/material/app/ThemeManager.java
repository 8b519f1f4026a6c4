// Stand-in for the rey5137 material library's ThemeManager (its AAR needs the unserved support library):
// the app uses one theme, so init only records the numbers.
package com.rey.material.app;

import android.content.Context;

public class ThemeManager {
    private static int totalTheme;
    private static int currentTheme;

    public static void init(Context context, int total, int defaultTheme, Object dispatcher) {
        totalTheme = total;
        currentTheme = defaultTheme;
    }
}
