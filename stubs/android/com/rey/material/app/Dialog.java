// Stand-in for the rey5137 material library's Dialog (its AAR needs the unserved support library):
// a plain Android dialog with the given theme.
package com.rey.material.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {
    public Dialog(Context context, int style) {
        super(context, style);
    }
}
