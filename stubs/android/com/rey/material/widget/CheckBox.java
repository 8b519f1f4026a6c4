// Stand-in for the rey5137 material library's CheckBox (its AAR needs the unserved support library):
// a plain Android check box.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
