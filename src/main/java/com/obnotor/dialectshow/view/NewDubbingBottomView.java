package com.obnotor.dialectshow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.ui.DubbingActivity;

/**
 * The controls under the dubbing screen's waveform: three pages, preview of the original (0),
 * dubbing (1) and review of the take (2), switched by their tabs or by swiping, each with its own
 * button, between "withdraw" and "complete". A page switch calls DubbingActivity.setMode, the
 * buttons call its preview, dubbing (after the 3-2-1 countdown of waitingAnimation) and review
 * with the current status.
 */
public class NewDubbingBottomView extends FrameLayout {

    public TextView btnComplete;
    public TextView btnWithdraw;
    public ImageView buttonOriginal;
    public ImageView ivDubbing;
    public ImageView buttonAudition;
    public View guideStep3;
    /** Fades a page's button in; the countdown waits for it. */
    public ObjectAnimator objectAnimator;
    /** 0 idle, 1 playing or recording, 2 paused part way, 5 at the end. */
    public int status;
    /** Set when the countdown has run, so the next press on ivDubbing records. */
    public boolean isWaitAnimationFinished;

    private final DubbingActivity activity;
    private final View tabs;
    private final TextView[] tabViews = new TextView[3];
    private final ImageView[] pageButtons;
    private final GestureDetector gestureDetector;
    private int currentItem = -1;
    private boolean canScroll = true;
    private boolean canPreview;

    public NewDubbingBottomView(Context context) {
        this(context, null);
    }

    public NewDubbingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (DubbingActivity) context;
        LayoutInflater.from(context).inflate(R.layout.new_dubbing_bottom_view, this);
        tabs = findViewById(R.id.dubbing_tabs);
        tabViews[DubbingActivity.MODE_PREVIEW] = (TextView) findViewById(R.id.dubbing_tab_preview);
        tabViews[DubbingActivity.MODE_DUBBING] = (TextView) findViewById(R.id.dubbing_tab_dubbing);
        tabViews[DubbingActivity.MODE_REVIEW] = (TextView) findViewById(R.id.dubbing_tab_review);
        btnComplete = (TextView) findViewById(R.id.dubbing_btn_complete);
        btnWithdraw = (TextView) findViewById(R.id.dubbing_btn_withdraw);
        buttonOriginal = (ImageView) findViewById(R.id.dubbing_btn_original);
        ivDubbing = (ImageView) findViewById(R.id.dubbing_btn_dubbing);
        buttonAudition = (ImageView) findViewById(R.id.dubbing_btn_audition);
        guideStep3 = findViewById(R.id.dubbing_guide_step3);
        pageButtons = new ImageView[]{buttonOriginal, ivDubbing, buttonAudition};
        btnComplete.setEnabled(false);
        btnWithdraw.setEnabled(false);
        setCanPreview(false);

        for (int i = 0; i < tabViews.length; i++) {
            final int page = i;
            tabViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePage(page);
                }
            });
        }
        buttonOriginal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.preview(status);
                buttonOriginal.setImageResource(status == 1 ? R.drawable.dubbing_btn_record_pause
                        : R.drawable.dubbing_btn_preview);
                toggleBottomView(status != 1);
            }
        });
        buttonAudition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.review(status);
                buttonAudition.setImageResource(status == 1 ? R.drawable.dubbing_btn_record_pause
                        : R.drawable.dubbing_btn_review);
                toggleBottomView(status != 1);
            }
        });
        ivDubbing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 5) {
                    Toast.makeText(getContext(), R.string.dubbing_at_end, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (status != 1 && !isWaitAnimationFinished) {
                    activity.waitingAnimation();
                    return;
                }
                activity.dubbing(status);
                setBtnDubbingImg();
                toggleBottomView(status != 1);
            }
        });
        guideStep3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guideStep3.setVisibility(GONE);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                changePage(currentItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        setCurrentItem(DubbingActivity.MODE_DUBBING);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** The record button shows "pause" while recording. */
    public void setBtnDubbingImg() {
        ivDubbing.setImageResource(status == 1 ? R.drawable.dubbing_btn_record_pause : R.drawable.dubbing_btn_record);
    }

    /** Whether the user may switch pages. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Whether the review page can be opened, i.e. something has been recorded. */
    public void setCanPreview(boolean canPreview) {
        this.canPreview = canPreview;
        tabViews[DubbingActivity.MODE_REVIEW].setAlpha(canPreview ? 1f : 0.4f);
    }

    /** Shows a page and sets the screen's mode to it. */
    public void setCurrentItem(int item) {
        if (item == currentItem) {
            return;
        }
        boolean animate = currentItem != -1;
        currentItem = item;
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i].setVisibility(i == item ? VISIBLE : GONE);
            tabViews[i].setTextColor(i == item ? Color.rgb(255, 200, 60) : Color.WHITE);
        }
        if (animate) {
            objectAnimator = ObjectAnimator.ofFloat(pageButtons[item], "alpha", 0f, 1f);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
        activity.setMode(item);
    }

    /** The tabs, the screen's other buttons and the waveform are free while nothing plays. */
    public void toggleBottomView(boolean show) {
        tabs.setVisibility(show ? VISIBLE : INVISIBLE);
        activity.setButtonEnable(show);
        activity.dubbingWaveform.setForbidTouch(!show);
    }

    private void changePage(int page) {
        if (!canScroll || page < 0 || page > DubbingActivity.MODE_REVIEW
                || (page == DubbingActivity.MODE_REVIEW && !canPreview)) {
            return;
        }
        setCurrentItem(page);
    }
}
