/*
 * A VideoView that toggles between playing and paused each time a finger is lifted.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Player of a local clip: a VideoView that starts or pauses when tapped.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event toggles playback. Returning true for every event keeps the whole
        // gesture here and bypasses VideoView's own touch handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        }
        return true;
    }
}
