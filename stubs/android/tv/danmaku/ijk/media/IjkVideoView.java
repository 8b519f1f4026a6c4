// Stand-in for the app's customised ijkplayer video view (not served by any registry): a SurfaceView that
// plays through Android's MediaPlayer, like VideoView. A path or URI is prepared at once; start() before
// the player is prepared starts it when prepared. Position and duration are in ms (duration -1 until
// prepared); while a seek is pending the position is the one being sought. After stopPlayback the video is
// opened again (not started) when the host resumes, as the real view does when its surface is made again.
// Play type: 1 local (default), 2 web. The MediaPlayer's events go to the IMediaPlayer listeners.
package tv.danmaku.ijk.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback {
    private MediaPlayer player;
    private Uri uri;
    private SurfaceHolder surface;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private int seekingTo = -1;
    private float leftVolume = 1, rightVolume = 1;
    private int playtype = 1;
    private OnPreparedListener onPrepared;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_RESUME && player == null && uri != null) {
                    open();
                }
            });
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        this.uri = uri;
        open();
    }

    /**
     * Playback runs on Android's MediaPlayer rather than ijkplayer's FFmpeg-based player, so only
     * formats and streaming protocols the platform player supports will prepare here.
     */
    private void open() {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVolume(leftVolume, rightVolume);
            if (seekWhenPrepared > 0) {
                seekTo(seekWhenPrepared);
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnSeekCompleteListener(mp -> seekingTo = -1);
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdate != null) {
                onBufferingUpdate.onBufferingUpdate(this, percent);
            }
        });
        player.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            if (onCompletion != null) {
                onCompletion.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            startWhenPrepared = false;
            if (onError != null) {
                onError.onError(this, what, extra);
            }
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
        try {
            player.setDataSource(getContext(), uri);
            player.setDisplay(surface);
            player.prepareAsync();
        } catch (Exception e) {
            if (onError != null) {
                onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        seekingTo = -1;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return !prepared ? 0 : seekingTo >= 0 ? seekingTo : player.getCurrentPosition();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int msec) {
        if (prepared) {
            seekingTo = msec;
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void setVolumn(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void setPlaytype(int playtype) {
        this.playtype = playtype;
    }

    public int getPlaytype() {
        return playtype;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
