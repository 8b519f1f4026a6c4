/*
 * Wraps an IjkVideoView player in a FrameLayout with a seek bar, time label, play/pause control,
 * loading spinner, cover image and like icon, and keeps an optional separate dub track
 * (AudioMedia) in step with the video. The constructor inflates the layout and wires the player
 * and touch listeners; setPara then sizes the view, loads the path and either starts playback or
 * shows a play button. While playing, a Handler loop refreshes the seek bar and label every 50 ms,
 * and a delayed runnable hides the controls after 4 s. Each start, pause, seek and stop is applied
 * to both video and dub, and reported through OnEventListener. The host must forward onPause,
 * onResume and onDestroy.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.AudioMedia;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.MediaUtil;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.Locale;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 统一的自定义的视频播放控件
 */
public class DialectShowVideoView extends FrameLayout {
    RelativeLayout palyer_control_layout;
    ImageView palyer_control_paly;

    /**
     * Message code for the progress refresh loop; it only needs to be unique among messages sent
     * to this handler.
     */
    private int SHOW_PROGRESS = 4132;
    /**
     * Milliseconds the control bar stays up before hideRunnable hides it.
     */
    private int HIDE_TIME = 4000;
    private Context mContext;
    private Bitmap bitmap;

    private boolean isPrepared = false;
    private boolean isPlaying = false;
    private String path;
    private View container;
    private IjkVideoView ijkVideoView;
    private TextView time;
    private SeekBar video_seekbar;
    private ImageView iv_xin;
    ImageView playbtn;
    private ProgressView progress;
      private ImageView video_bg;
    private OnEventListener onEventListener;
    private boolean hasResumeBack;

    /**
     * Created during construction, so it runs on the thread that builds the view. The
     * SHOW_PROGRESS message re-posts itself every 50 ms whether or not the video is playing, and
     * only removeMessages or onDestroy ends the loop; while paused it just skips the update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SHOW_PROGRESS) {
                if (ijkVideoView.isPlaying()) {
                    setSeekbar();
                }
                sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 50);
            }
        }

    };

    /**
     * Auto-hide task, posted with HIDE_TIME and cancelled whenever the controls must stay up
     * (paused, dragging, host paused).
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (palyer_control_layout.getVisibility() == View.VISIBLE)
                hideControlLayout();
        }
    };

 AudioMedia audioMedia;

    public DialectShowVideoView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        setListener();
    }

    public DialectShowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        setListener();
    }

    /**
     * Maps the playback position onto the seek bar's 0..max range and writes "position/duration".
     * For example, 30000 ms of 120000 ms with a max of 1000 gives progress 250 and the label
     * "00:30/02:00".
     */
    private void setSeekbar() {

        if (ijkVideoView != null && video_seekbar != null && ijkVideoView.getCurrentPosition() >= 0) {
            // The 1L forces long arithmetic: a one-hour position (3,600,000 ms) times a max of
            // 1000 would otherwise overflow int.
            long seekbarProgress = 1L * ijkVideoView.getCurrentPosition() * video_seekbar.getMax() / ijkVideoView.getDuration();
            video_seekbar.setProgress((int) seekbarProgress);
            // Clamps the label so it never shows a position past the total duration.
            if (ijkVideoView.getCurrentPosition() >= ijkVideoView.getDuration()) {
                time.setText(generateTime(ijkVideoView.getDuration()) + "/"
                        + generateTime(ijkVideoView.getDuration()));
            } else {
                time.setText(generateTime(ijkVideoView.getCurrentPosition()) + "/"
                        + generateTime(ijkVideoView.getDuration()));
            }
        }
    }

    /**
     * 设置音量
     *
     * @param leftVolume  左音量，范围0.0到1.0
     * @param rightVolume 右音量，范围0.0到1.0
     */
    public void setVolumn(float leftVolume, float rightVolume) {
        if (ijkVideoView != null) {
            ijkVideoView.setVolumn(leftVolume, rightVolume);
        }
    }

    /**
     * 设置视频播放地址、画面比例、是否网络视频以及配音文件路径
     *
     * @param path 视频地址
     */
    public void setPara(String path, String relation, boolean isweb, String audiourl) {
        // The cover image stays visible until the player reports its first rendered frame (onInfo
        // below) or onPrepared hides it.
        video_bg.setVisibility(VISIBLE);
        // Play type 2 marks network video; onPause and onResume only capture and restore a cover
        // frame for play type 1.
        if (isweb) {
            ijkVideoView.setPlaytype(2);
            if (!TextUtil.isEmpty(relation) && relation.equals(Config.SCALE_1_1)) {
                // Heights are set by mutating the existing layout params, so the view must already
                // have params (be in a parent) before setPara runs.
                container.getLayoutParams().height = Config.screen_width;
                this.getLayoutParams().height = Config.screen_width;
            } else {
                // For 16:9 the height is width*9/16 with integer division, for example 1080 → 607.
                container.getLayoutParams().height = Config.screen_width * 9 / 16;
                this.getLayoutParams().height = Config.screen_width * 9 / 16;
            }
        } else {//本地
            if (!TextUtil.isEmpty(relation) && relation.equals(Config.SCALE_1_1)) {
                Logger.d("dialectshow.videoview", "1:1");
                container.getLayoutParams().height = Config.screen_width;
                this.getLayoutParams().height = Config.screen_width;
            } else {
                Logger.d("dialectshow.videoview", "16:9 or default");
                //根据本地视频实际高度
                int videoheight = MediaUtil.getVideoViewHeight(path, mContext);
                // Zero or -1 (unreadable file) means no height came back, so it falls back to 16:9.
                if (videoheight > 0) {
                    container.getLayoutParams().height = videoheight;
                    this.getLayoutParams().height = videoheight;
                } else {
                    container.getLayoutParams().height = Config.screen_width * 9 / 16;
                    this.getLayoutParams().height = Config.screen_width * 9 / 16;
                }
            }
        }

        // Whenever a dub path is given, the video is muted, even if the file is absent and no
        // AudioMedia is created.
        if (!TextUtil.isEmpty(audiourl)) {// 配音
            File file = new File(audiourl);
            if (file.exists()) {
                audioMedia = new AudioMedia(audiourl);
            }
            setVolumn(0, 0);//配音视频原视频静音
        }
        this.path = path;
        // Autoplay happens when the play setting is 1025, or when it is 1024 and Wi-Fi is
        // connected. Otherwise nothing is loaded until the user taps playbtn.
        if (SettingUtil.getPlaySet(mContext) == 1025
                ||
                (SettingUtil.getPlaySet(mContext) == 1024
                        && CommonUtils.isWifiConnected(mContext))) {
            ijkVideoView.setVideoPath(path);
            ijkVideoView.start();
            isPlaying = true;
            // A failing dub start is only logged, so video playback goes ahead without it.
            try {
                if (audioMedia != null)
                    audioMedia.start();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Starts the progress loop and the spinner; onPrepared stops and hides the spinner.
            handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 50);
            startLoading();
        } else {
            playbtn.setVisibility(VISIBLE);
        }

        ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Hides the cover once the first frame is drawn and reports onStartToPlay;
                // returning false leaves the event unhandled.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                    video_bg.setVisibility(INVISIBLE);
                    if (onEventListener != null) {
                        onEventListener.onStartToPlay();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Shows the spinner for the gap between start() and onPrepared.
     */
    private void startLoading() {
        progress.setVisibility(VISIBLE);
        progress.start();

    }


    public void refreshView() {
    }

    /**
     * 停止视频播放
     */
    public void stopPlayback() {
        // Stops the video and stops and releases the dub; the progress loop and hide timer are
        // left as they are.
        if (ijkVideoView != null)
            ijkVideoView.stopPlayback();
        if (audioMedia != null) {
            audioMedia.stop();
            audioMedia.release();
        }
    }

    private void initView() {
        // Inflated with no root, so addView gives the container FrameLayout's default params, and
        // setPara later overrides only its height.
        container = LayoutInflater.from(mContext).inflate(R.layout.dialectshow_videoview, null);
        progress = (ProgressView) container.findViewById(R.id.progressView);
        palyer_control_layout = (RelativeLayout) container
                .findViewById(R.id.palyer_control_layout);
        video_seekbar = (SeekBar) container.findViewById(R.id.video_seekbar);
        palyer_control_paly = (ImageView) container.findViewById(R.id.palyer_control_paly);
        ijkVideoView = (IjkVideoView) container
                .findViewById(R.id.videoView);
        time = (TextView) container.findViewById(R.id.time);
        playbtn = (ImageView) container.findViewById(R.id.playbtn);
        video_bg = (ImageView) container.findViewById(R.id.video_bg);
        iv_xin = (ImageView) container.findViewById(R.id.iv_xin);
        addView(container);
        // Schedules the first auto-hide at construction time; hideRunnable does nothing if the bar
        // is not visible by then.
        handler.postDelayed(hideRunnable, HIDE_TIME);
    }

    /**
     * 显示点赞图标动画
     */
    public void showLike() {
        iv_xin.setVisibility(VISIBLE);
        iv_xin.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.video_doubleclick_like));
    }

    private void setListener() {
        // Preparation enables the single-tap control toggle (isPrepared), clears the spinner and
        // cover, and sets the control to the pause-style icon because playback is running.
        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                isPrepared = true;
                progress.stop();
                progress.setVisibility(GONE);
                video_bg.setVisibility(GONE);
                palyer_control_paly.setImageResource(R.drawable.all_icon_stop);
            }
        });

        // 播放器缓冲进度变化的监听事件
        ijkVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Scales the 0–100 buffer percent by 10, which fills the bar only when its max is
                // 1000; for example 40% → 400.
                video_seekbar.setSecondaryProgress(percent * 10);
            }
        });

        // Taps on the whole container go through the double-tap detector: a single tap toggles the
        // controls once prepared, and a double tap hides the cover and, only on the detail screen,
        // reports onDoubleClick.
        registerDoubleClickListener(container, new OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                if (video_bg.getVisibility() == VISIBLE) {
                }
                if (!isPrepared) { //未初始化成功，禁止操作
                } else {
                    if (palyer_control_layout.getVisibility() == View.VISIBLE) {
                        hideControlLayout();
                    } else {
                        // Showing the bar restarts the 4 s countdown, dropping any earlier pending
                        // hide so it cannot cut the new one short.
                        showControlLayout();
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, HIDE_TIME);
                    }
                }
            }

            @Override
            public void OnDoubleClick(View v) {
                if (video_bg.getVisibility() == VISIBLE) {
                    video_bg.setVisibility(GONE);
                }
                if (mContext instanceof VideoDetailActivity) {//详情
                    onEventListener.onDoubleClick();
                }

            }
        });
        // Deferred start for the case where setPara did not autoplay: it loads the stored path,
        // starts video and dub, and shows the spinner until onPrepared.
        playbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playbtn.setVisibility(GONE);
                ijkVideoView.setVideoPath(path);
                ijkVideoView.start();
                isPlaying = true;
                if (audioMedia != null)
                    audioMedia.start();
                startLoading();
                handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 50);
            }
        });
        palyer_control_paly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (video_bg.getVisibility() == VISIBLE) {
                    video_bg.setVisibility(View.GONE);
                }
                // Decides on the player's real state, not the isPlaying flag. Pausing cancels the
                // loop and the auto-hide so the controls stay up; resuming restarts both.
                if (ijkVideoView.isPlaying()) {
                    palyer_control_paly.setImageResource(R.drawable.all_icon_play);
                    isPlaying = false;
                    ijkVideoView.pause();
                    if (audioMedia != null)
                        audioMedia.pause();
                    handler.removeMessages(SHOW_PROGRESS);
                    handler.removeCallbacks(hideRunnable);
                    video_seekbar.invalidate();
                    if (onEventListener != null) {
                        onEventListener.onPause();
                    }
                } else {
                    palyer_control_paly.setImageResource(R.drawable.all_icon_stop);
                    ijkVideoView.start();
                    isPlaying = true;
                    if (audioMedia != null)
                        audioMedia.start();
                    handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 50);
                    handler.postDelayed(hideRunnable, HIDE_TIME);
                    if (onEventListener != null) {
                        onEventListener.onPlay();
                    }
                }
            }
        });
        // 拖动滚动条
        video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek uses the final thumb position; the loop and hide timer, stopped in
                // onStartTrackingTouch, are then restarted.
                seekVideo();
                handler.postDelayed(hideRunnable, HIDE_TIME);
                handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 50);
                // Playback resumes only if the video was playing when the drag began, so dragging
                // while paused keeps it paused.
                if (isPlayingWhenMoveSeekBar) {
                    ijkVideoView.start();
                    if (audioMedia != null)
                        audioMedia.start();
                }
                if (onEventListener != null) {
                    onEventListener.onStopTrackingTouch();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the state before pausing, because after pause() isPlaying() no longer
                // tells whether to resume.
                isPlayingWhenMoveSeekBar = ijkVideoView.isPlaying();
                ijkVideoView.pause();
                if (palyer_control_layout.getVisibility() == View.VISIBLE) {
                    handler.removeCallbacks(hideRunnable);
                } else {
                    showControlLayout();
                }
                handler.removeMessages(SHOW_PROGRESS);
                if (audioMedia != null)
                    audioMedia.pause();
                if (onEventListener != null)
                    onEventListener.onStartTrackingTouch();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is filled from the player's current position, which stays at the
                // paused point during a drag, so it does not follow the thumb until the seek is
                // done.
                if (fromUser) {
                    if (ijkVideoView.getCurrentPosition() >= ijkVideoView.getDuration()) {
                        time.setText(generateTime(ijkVideoView.getDuration()) + "/"
                                + generateTime(ijkVideoView.getDuration()));
                    } else {
                        time.setText(generateTime(ijkVideoView.getCurrentPosition()) + "/"
                                + generateTime(ijkVideoView.getDuration()));
                    }
                }
            }
        });

        // 播放器播结束后监听事件
        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Resets the seek bar and label to zero, stops and rewinds the dub, and shows the
                // controls. No hide is scheduled here, so the bar stays up unless an earlier hide
                // is still pending.
                palyer_control_paly.setImageResource(R.drawable.all_icon_play);
                handler.removeMessages(SHOW_PROGRESS);
                video_seekbar.setProgress(0);
                isPlaying = false;
                if (audioMedia != null && audioMedia.isPlaying()) {
                    audioMedia.stop();
                    audioMedia.seekTo(0);
                }
                if (onEventListener != null) {
                    onEventListener.onCompletion();
                }
                time.setText("00:00/" + generateTime(ijkVideoView.getDuration()));
                showControlLayout();
            }
        });

        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(IMediaPlayer mp, int what, int extra) {
                                                // Resets the UI to zero, stops the video and dub,
                                                // and ends the loop before telling the listener.
                                                video_seekbar.setProgress(0);
                                                time.setText("00:00/" + generateTime(ijkVideoView.getDuration()));
                                                ijkVideoView.seekTo(0);
                                                ijkVideoView.stopPlayback();
                                                handler.removeMessages(SHOW_PROGRESS);
                                                if (audioMedia != null)
                                                    audioMedia.stop();
                                                if (onEventListener != null) {
                                                    onEventListener.onError();
                                                }
                                                return false;
                                            }
                                        }
        );

        // Placeholder that handles no info events; setPara installs the listener that reacts to
        // rendering start.
        ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    private void showControlLayout() {
        // The bar is made visible before the slide-in starts so the animation is drawn;
        // clearAnimation drops any slide-out still running.
        palyer_control_layout.setVisibility(VISIBLE);
        palyer_control_layout.clearAnimation();
        Animation enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.option_entry_from_bottom);
        palyer_control_layout.startAnimation(enterAnimation);

    }

    private void hideControlLayout() {
        palyer_control_layout.clearAnimation();
        Animation leaveAnimation = AnimationUtils.loadAnimation(mContext, R.anim.option_leave_from_bottom);
        // Visibility switches to GONE only when the slide-out ends, so the bar stays drawn while
        // it leaves.
        leaveAnimation.setAnimationListener(new AnimationImp() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                palyer_control_layout.setVisibility(View.GONE);
            }
        });
        palyer_control_layout.startAnimation(leaveAnimation);

    }

    /**
     * Turns the seek-bar fraction back into milliseconds and moves video and dub to the same
     * point. For example, progress 500 of 1000 on a 200000 ms video gives 100000 ms. A negative
     * duration skips the seek entirely.
     */
    private void seekVideo() {
        if (ijkVideoView != null) {
            int seekPosition;
            if (ijkVideoView.getDuration() >= 0) {
                try {
                    seekPosition = (int) (1L * video_seekbar.getProgress() * ijkVideoView.getDuration()
                            / video_seekbar.getMax());
                    ijkVideoView.seekTo(seekPosition);

                    if (audioMedia != null)
                        audioMedia.seekTo(seekPosition);

                    // The label is read from the player right after seekTo, so it shows whatever
                    // position the player reports at that moment.
                    if (ijkVideoView.getCurrentPosition() >= ijkVideoView.getDuration()) {
                        time.setText(generateTime(ijkVideoView.getDuration()) + "/"
                                + generateTime(ijkVideoView.getDuration()));
                    } else {
                        time.setText(generateTime(ijkVideoView.getCurrentPosition()) + "/"
                                + generateTime(ijkVideoView.getDuration()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private static String generateTime(long time) {
        // Converts milliseconds to whole seconds and then formats them. For example, 3725000 ms →
        // 3725 s → "01:02:05", and 125000 ms → "02:05". Hours do not wrap, and Locale.US keeps
        // ASCII digits.
        int totalSeconds = (int) Math.floor(time / 1000.0);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US,
                "%02d:%02d:%02d", hours, minutes, seconds).toString()
                : String.format(
                Locale.US,
                "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Set at drag start and read at drag end to decide whether to resume.
     */
    private boolean isPlayingWhenMoveSeekBar;

    /**
     * No-op listener, so callers override only the callbacks they need (hideControlLayout uses
     * onAnimationEnd).
     */
    private class AnimationImp implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Returns the flag set when start is requested, which can be true before the player has
     * prepared and differ from ijkVideoView.isPlaying().
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void pause() {
        // Acts only if the player is really playing. It leaves the progress loop running (it just
        // skips updates) and sends no onPause.
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
            isPlaying = false;
            if (audioMedia != null)
                audioMedia.pause();
            palyer_control_paly.setImageResource(R.drawable.all_icon_play);
        }
    }

    /**
     * 跳转到其他界面时暂停播放
     */
    public void pauseToOtherActivity() {
        // Runs the play button's handler so its pause bookkeeping happens: icon, dub, timers and
        // onPause. When not yet prepared and not playing, that handler takes its start branch
        // instead; the pauses below halt the player, the dub and the progress loop either way.
        if (ijkVideoView.isPlaying() || !isPrepared) {
            palyer_control_paly.performClick();
        }
        ijkVideoView.pause();
        if (audioMedia != null)
            audioMedia.pause();
        handler.removeMessages(SHOW_PROGRESS);
    }

    public void onPause() {
        // For play type 1 it saves the current frame so onResume can show it as a cover; any
        // failure leaves the previous bitmap in place.
        if (ijkVideoView.getPlaytype() == 1) {// 截取当前帧，恢复时作为封面显示
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mContext, Uri.parse(path));
                // getFrameAtTime takes microseconds, hence the ms × 1000; OPTION_CLOSEST_SYNC
                // picks the nearest keyframe.
                bitmap = mmr.getFrameAtTime(ijkVideoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (IllegalArgumentException ex) {

            } catch (RuntimeException ex) {

            } finally {
                try {
                    mmr.release();
                } catch (Exception ex) {

                }
            }
        }

        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
            palyer_control_paly.setImageResource(R.drawable.all_icon_play);
        }
        handler.removeMessages(SHOW_PROGRESS);
        // Both branches cancel the auto-hide so the controls stay visible while the host is
        // paused; the else branch shows them without animation.
        if (palyer_control_layout.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideRunnable);
        } else {
            palyer_control_layout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideRunnable);
        }
        if (audioMedia != null)
            audioMedia.pause();
    }

    public void onDestroy() {
        // Full teardown: stops the player, stops and releases the dub, and clears every pending
        // message and runnable on this view's handler, including the loop and the hide timer.
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
        }
        ijkVideoView.stopPlayback();

        if (audioMedia != null) {
            this.audioMedia.stop();
            this.audioMedia.release();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        // Shows the saved frame as the cover until rendering resumes; playback itself is not
        // restarted here, and a null bitmap leaves the cover empty.
        if (ijkVideoView.getPlaytype() == 1) {
            video_bg.setVisibility(VISIBLE);
            video_bg.setImageBitmap(bitmap);
        }

    }

    public void play() {
        // The guard keeps a second start and an extra progress loop from being issued while the
        // video is already playing.
        if (!ijkVideoView.isPlaying()) {
            isPlaying = true;
            video_seekbar.invalidate();
            ijkVideoView.start();
            if (audioMedia != null)
                audioMedia.start();
            handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 50);
            if (onEventListener != null) {
                onEventListener.onPlay();
            }
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        onEventListener = listener;
    }

    /**
     * Callbacks are raised from the player listeners and touch handlers above; onDoubleClick is
     * called without a null check, so the detail screen must set a listener.
     */
    public interface OnEventListener {

        void onStartToPlay();//第一次开始播放

        void onPlay();

        void onPause();

        void onCompletion();

        void onError();

        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void onDoubleClick();

    }

    /**
     * 双击回调
     */
    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    /**
     * 双击注册监听器
     *
     * @param view     连续点击的控件。
     * @param listener 单击与双击的回调
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        // With a null listener, no click listener is installed. The first tap arms a 350 ms window
        // on a background thread; a second tap inside it fires OnDoubleClick at once, and
        // otherwise the thread posts a single tap when the window closes.
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                private boolean waitDouble = true;
                // Built when the listener is registered, on that thread's looper, so OnSingleClick
                // is delivered there rather than on the sleeping background thread.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        listener.OnSingleClick((View) msg.obj);
                    }
                };

                @Override
                public void onClick(final View v) {
                    // The flag is read and set under the handler's lock, here and on the timer
                    // thread, so a tap and the timer never both act on it.
                    synchronized (handler) {
                        if (waitDouble) {
                            waitDouble = false;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // Length of the double-tap window in milliseconds.
                                        Thread.sleep(350);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    synchronized (handler) {
                                        // If a second tap already restored waitDouble to true, the
                                        // double tap was reported and no single tap is sent.
                                        if (!waitDouble) {
                                            waitDouble = true; //重置
                                            Message msg = handler.obtainMessage();
                                            msg.obj = v;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            }.start();
                        } else {
                            // Second tap inside the window: it re-arms the detector so the pending
                            // timer sends nothing, then reports the double tap right away.
                            waitDouble = true;
                            listener.OnDoubleClick(v);
                        }
                    }
                }
            });
        }
    }


}
