/*
 * Draws a horizontally scrolling gain plot centred on a time cursor. The gains come from the bound
 * recorder when one is present and from the sound file otherwise. The host sets the sound file,
 * and optionally the recorder, before drawing. Seek methods and drags move the cursor, while
 * setIsRecording starts a 50 ms polling loop that pulls the cursor from the recorder and raises
 * the eight-second callback once per take. Mode and touch flags decide how far a drag may go and
 * whether touches are taken at all, and released drags are reported to the hosting
 * DubbingActivity.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnotor.dialectshow.audio.DubbingshowAudioRecoder;
import com.obnotor.dialectshow.soundfile.CheapSoundFile;
import com.obnotor.dialectshow.ui.DubbingActivity;

/**
 * The take's waveform on the dubbing screen. The gains of the recorded voice scroll past the
 * indicator in the middle, which marks the current time; while recording, the indicator follows
 * the recorder. Dragging moves the indicator (within the take while dubbing or reviewing, over the
 * whole clip in preview) and on release moves the screen there through
 * DubbingActivity.onWaveformProgressChanged.
 */
public class DubbingWaveform extends View {

    public interface Over8SecListener {
        void onOver8Sec();
    }

    /** A take this long can be completed. */
    private static final long OVER_TIME = 8000;
    /** Time shown across the view's width. */
    private static final long VISIBLE_TIME = 8000;
    private static final int MODE_PREVIEW = 1;

    private CheapSoundFile soundFile;
    private DubbingshowAudioRecoder recorder;
    private Over8SecListener over8SecListener;
    private boolean over8;
    /**
     * Current time in ms at the view's centre line; every x position in onDraw is derived from it.
     */
    private long indicator;
    /**
     * -1 means no marker is drawn.
     */
    private long reviewStartTime = -1;
    private int mode;
    private boolean forbidTouch;
    private boolean isRecording;
    private boolean timeTextSolid;
    private float downX;
    private long downIndicator;
    /**
     * True between ACTION_DOWN and ACTION_UP or CANCEL, so playback updates through
     * seekToWithoutRecorder do not fight the finger.
     */
    private boolean dragging;
    private final Paint wavePaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint markPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Follows the recorder while recording. */
    private final Runnable followRecorder = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through postDelayed and reads the recorder without a null
            // check, so only setIsRecording with a bound recorder starts it.
            indicator = recorder.getPosition();
            checkOver8();
            invalidate();
            if (isRecording) {
                postDelayed(this, 50);
            }
        }
    };

    public DubbingWaveform(Context context) {
        this(context, null);
    }

    public DubbingWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        wavePaint.setColor(Color.rgb(255, 200, 60));
        wavePaint.setStrokeWidth(density);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.rgb(90, 200, 250));
        markPaint.setStrokeWidth(density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        this.soundFile = soundFile;
    }

    public void bindRecorder(DubbingshowAudioRecoder recorder) {
        this.recorder = recorder;
    }

    public void setOver8SecListener(Over8SecListener listener) {
        over8SecListener = listener;
    }

    public void reDraw() {
        invalidate();
    }

    /** Back to an empty take at 0. */
    public void reset() {
        setIsRecording(false);
        indicator = 0;
        reviewStartTime = -1;
        over8 = false;
        invalidate();
    }

    public long getIndicatorPosition() {
        return indicator;
    }

    /** Length of the take in ms. */
    public long getRecordPosition() {
        if (recorder != null) {
            return recorder.getRecordLength();
        }
        // Without a recorder, length is frames times frame duration: 430 frames of 1024 samples at
        // 44100 Hz give 430 × 23.2 ≈ 9977 ms. This needs soundFile to be set.
        return (long) (soundFile.getNumFrames() * frameMs());
    }

    /** The recorder's time. */
    public long getCurTime() {
        // Without a recorder, the cursor itself serves as the current time.
        return recorder != null ? recorder.getPosition() : indicator;
    }

    /** Moves the indicator and the recorder's cursor. */
    public void seekTo(long ms) {
        indicator = ms;
        if (recorder != null) {
            // Keeps the recorder's cursor with the view so the next take continues at ms;
            // seekToForceDraw moves only the view.
            recorder.moveToPrevious(ms);
        }
        invalidate();
    }

    public void seekToForceDraw(long ms) {
        indicator = ms;
        invalidate();
    }

    /** Follows playback; a drag in progress keeps the indicator. */
    public void seekToWithoutRecorder(long ms) {
        if (!dragging) {
            indicator = ms;
            invalidate();
        }
    }

    public void setForbidTouch(boolean forbidTouch) {
        this.forbidTouch = forbidTouch;
    }

    public void setIsRecording(boolean recording) {
        isRecording = recording;
        // Dropping any pending run first means repeated calls never leave two polling loops.
        removeCallbacks(followRecorder);
        if (recorder != null) {
            // Runs once at once so the cursor matches the recorder even when recording stops; it
            // only reposts itself while isRecording is true.
            followRecorder.run();
        }
    }

    public void setIsTimeTextSolid(boolean solid) {
        timeTextSolid = solid;
        invalidate();
    }

    /**
     * 1 in preview, where the indicator may go anywhere in the clip; 0 while dubbing or
     * reviewing, where it stays within the take, so an indicator past its end is brought back.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // The host must be a DubbingActivity, since the cast below throws otherwise. Example:
        // leaving preview with the cursor at 12000 ms over a 9000 ms take clamps it to 9000 and
        // tells the activity.
        if (mode != MODE_PREVIEW && indicator > getRecordPosition()) {
            indicator = getRecordPosition();
            ((DubbingActivity) getContext()).onWaveformProgressChanged(indicator);
        }
        invalidate();
    }

    /** Marks where review or preview started; -1 for none. */
    public void setReviewStartTime(long ms) {
        reviewStartTime = ms;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked leaves the whole gesture to the parent, since a view that
        // declines ACTION_DOWN gets no later events of it.
        if (forbidTouch || isRecording) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downIndicator = indicator;
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                long limit = mode == MODE_PREVIEW ? duration() : getRecordPosition();
                // Content follows the finger, so dragging right goes back in time: in an 800 px
                // view (10 ms per px), a 100 px drag right from 5000 ms gives 4000 ms.
                long time = downIndicator - (long) ((event.getX() - downX) * msPerPixel());
                // Clamped to 0 and to the whole clip in preview, or to the take otherwise.
                indicator = Math.max(0, Math.min(time, limit));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A tap without movement is not reported.
                if (indicator != downIndicator) {
                    ((DubbingActivity) getContext()).onWaveformProgressChanged(indicator);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing can be mapped before layout, or before a sound file gives the frame duration.
        if (width == 0 || soundFile == null) {
            return;
        }
        float middle = width / 2f;
        float centerY = height / 2f;
        float msPerPixel = msPerPixel();
        int[] gains = recorder != null ? recorder.getFrameGains() : soundFile.getFrameGains();
        long recorded = getRecordPosition();
        // Every second pixel gets a bar, and each x maps to a time around the cursor: width 800
        // and cursor 5000 ms put x 0 at 1000 ms and x 798 at 8980 ms. Times outside the take stay
        // blank.
        for (int x = 0; x < width; x += 2) {
            long t = indicator + (long) ((x - middle) * msPerPixel);
            if (t < 0 || t >= recorded) {
                continue;
            }
            int frame = (int) (t / frameMs());
            // Gain is scaled against 32768 to at most 40% of the height each way: gain 16384 in a
            // 200 px view gives 40 px. The extra 1 px keeps silent frames visible as a 2 px line.
            float amplitude = frame < gains.length ? gains[frame] / 32768f * height * 0.4f : 0;
            canvas.drawLine(x, centerY - amplitude - 1, x, centerY + amplitude + 1, wavePaint);
        }
        // End-of-clip marker: duration 10000 ms and cursor 9000 ms at 10 ms per px give x 500, so
        // the marker shows once the end is within half a screen.
        float endX = middle + (duration() - indicator) / msPerPixel;
        if (endX < width) {
            canvas.drawLine(endX, 0, endX, height, markPaint);
        }
        if (reviewStartTime >= 0) {
            float x = middle + (reviewStartTime - indicator) / msPerPixel;
            canvas.drawLine(x, 0, x, height, markPaint);
        }
        canvas.drawLine(middle, 0, middle, height, linePaint);
        // Alpha 140 dims the time text unless setIsTimeTextSolid(true) was called.
        textPaint.setAlpha(timeTextSolid ? 255 : 140);
        canvas.drawText(DubbingActivity.generateTime(indicator) + "/" + DubbingActivity.generateTime(duration()),
                middle + textPaint.getTextSize() / 2, textPaint.getTextSize() * 1.2f, textPaint);
    }

    private void checkOver8() {
        // over8 makes the callback fire once per take; only reset clears it.
        if (!over8 && getRecordPosition() >= OVER_TIME) {
            over8 = true;
            if (over8SecListener != null) {
                over8SecListener.onOver8Sec();
            }
        }
    }

    private long duration() {
        return recorder != null ? recorder.getDuration() : getRecordPosition();
    }

    private float frameMs() {
        return soundFile.getSamplesPerFrame() * 1000f / soundFile.getSampleRate();
    }

    private float msPerPixel() {
        // Eight seconds span the width, so 800 px gives 10 ms per px; max(1, ...) avoids division
        // by zero before layout.
        return (float) VISIBLE_TIME / Math.max(1, getWidth());
    }
}
