// Stand-in for the rey5137 material library's Button (its AAR needs the unserved support library):
// a plain Android button.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
