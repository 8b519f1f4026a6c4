// Stand-in for the emojicon library's EmojiconTextView (not served by any registry): a plain text view,
// Android draws emoji itself.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
