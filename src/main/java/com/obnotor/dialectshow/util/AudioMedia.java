package com.obnotor.dialectshow.util;

import android.media.MediaPlayer;

/**
 * Plays one audio file. stop() rewinds to the start and can be followed by start() again.
 */
public class AudioMedia {
    private MediaPlayer player;
    private boolean prepared;

    public AudioMedia(String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Logger.e("AudioMedia", "cannot play " + path + ": " + e);
        }
    }

    public void play() {
        start();
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Pauses and rewinds, so start() plays again from the beginning. */
    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
