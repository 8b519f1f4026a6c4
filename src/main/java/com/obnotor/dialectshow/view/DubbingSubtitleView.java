package com.obnotor.dialectshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obnotor.dialectshow.entity.SRTEntity;
import com.obnotor.dialectshow.entity.SRTSubtitleEntity;
import com.obnotor.dialectshow.entity.SRTUtil;
import com.obnotor.dialectshow.ui.DubbingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitles on the dubbing screen, one line each, scrolling with the clip's time: the line
 * being spoken sits in the middle, highlighted. Before a line that follows a long pause, a bar
 * counts down to it while dubbing. When scrolling is allowed, dragging the lines picks one and the
 * screen moves to its start.
 */
public class DubbingSubtitleView extends View {

    /** A pause of at least this many ms before a line gets the countdown to it. */
    public static int longbreaktime = 3000;

    public interface OnEventListener {
        /** The user scrolled the subtitles to the line starting at time (ms). */
        void onSyncTimeEvent(int time);
    }

    /** How long the move to the next line takes. */
    private static final int SCROLL_TIME = 300;

    private OnEventListener onEventListener;
    private List<SRTSubtitleEntity> lines = new ArrayList<SRTSubtitleEntity>();
    private int time;
    private boolean needWaitingProgress;
    private boolean canScroll;
    private int mode;
    private long limitTime;
    private float lineHeight;
    private float downY;
    private float dragOffset;
    private boolean dragging;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint();

    public DubbingSubtitleView(Context context) {
        this(context, null);
    }

    public DubbingSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(Color.rgb(255, 200, 60));
        setTextSize(getResources().getDisplayMetrics());
    }

    public void setOnEventListener(OnEventListener listener) {
        onEventListener = listener;
    }

    /** Lines of several roles, or of the role being dubbed. */
    public void init(List<SRTEntity> list, DisplayMetrics dm) {
        initnew(SRTUtil.processToSubtitleList(list), dm);
    }

    public void initnew(List<SRTSubtitleEntity> list, DisplayMetrics dm) {
        lines = list;
        setTextSize(dm);
        processJumpTime(0);
    }

    public void setNeedWaitingProgress(boolean need) {
        needWaitingProgress = need;
        invalidate();
    }

    /** While dubbing or reviewing, scrolling stops at limitTime, the end of the take. */
    public void setModeAndLimitTime(int mode, long limitTime) {
        this.mode = mode;
        this.limitTime = limitTime;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Where "withdraw" goes back to from currentTime: the start of the line before it, so inside
     * a line that is the line's own start, and at a line's start the line before.
     */
    public long retracementTime(int currentTime) {
        long result = 0;
        for (SRTSubtitleEntity line : lines) {
            if (line.getSrtEntity().getStarttime() < currentTime) {
                result = line.getSrtEntity().getStarttime();
            }
        }
        return result;
    }

    /** The time during playback. */
    public void processTime(int ms) {
        time = ms;
        invalidate();
    }

    /** The time after a jump. */
    public void processJumpTime(int ms) {
        time = ms;
        dragOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || lines.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(dragOffset) < lineHeight / 4) {
                    dragOffset = 0;
                    invalidate();
                    return true;
                }
                int index = Math.round(position() - dragOffset / lineHeight);
                index = Math.max(0, Math.min(index, lines.size() - 1));
                int start = lines.get(index).getSrtEntity().getStarttime();
                if (mode != DubbingActivity.MODE_PREVIEW && start > limitTime) {
                    start = (int) retracementTime((int) limitTime + 1);
                }
                processJumpTime(start);
                if (onEventListener != null) {
                    onEventListener.onSyncTimeEvent(start);
                }
                DubbingActivity activity = (DubbingActivity) getContext();
                activity.dubbingWaveform.seekTo(start);
                activity.onWaveformProgressChanged(start);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float firstY = getHeight() / 2f - (position() - (dragging ? dragOffset / lineHeight : 0)) * lineHeight;
        int next = nextLine();
        for (int i = 0; i < lines.size(); i++) {
            float y = firstY + i * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            SRTEntity entity = lines.get(i).getSrtEntity();
            boolean speaking = entity.getStarttime() <= time && time <= entity.getEndtime();
            textPaint.setColor(speaking ? Color.rgb(255, 200, 60) : i == next ? Color.WHITE : Color.GRAY);
            canvas.drawText(lineText(lines.get(i)), centerX, y + textPaint.getTextSize() / 3, textPaint);
            if (i == next && needWaitingProgress && lines.get(i).isShowAnim()) {
                int left = entity.getStarttime() - time;
                if (left <= longbreaktime) {
                    float barWidth = getWidth() * 0.6f * left / longbreaktime;
                    float barY = y - textPaint.getTextSize();
                    canvas.drawRect(centerX - barWidth / 2, barY - 3, centerX + barWidth / 2, barY, barPaint);
                }
            }
        }
    }

    /** The role shown before the first line of each speaker. */
    private String lineText(SRTSubtitleEntity line) {
        String role = line.getRole();
        String content = line.getSrtEntity().getContent();
        if (line.getType() == 2 && role != null && role.length() > 0) {
            return role + "：" + content;
        }
        return content;
    }

    /**
     * Scroll position in lines: the current line stays in the middle until the last SCROLL_TIME
     * ms before the next one, then moves on to it.
     */
    private float position() {
        int next = nextLine();
        if (next <= 0) {
            return 0;
        }
        if (next == lines.size()) {
            return next - 1;
        }
        int nextStart = lines.get(next).getSrtEntity().getStarttime();
        float move = 1f - (nextStart - time) / (float) SCROLL_TIME;
        return next - 1 + Math.max(0, Math.min(move, 1));
    }

    /** Index of the first line starting after the current time. */
    private int nextLine() {
        int i = 0;
        while (i < lines.size() && lines.get(i).getSrtEntity().getStarttime() <= time) {
            i++;
        }
        return i;
    }

    private void setTextSize(DisplayMetrics dm) {
        textPaint.setTextSize(16 * dm.scaledDensity);
        lineHeight = textPaint.getTextSize() * 2;
    }
}
