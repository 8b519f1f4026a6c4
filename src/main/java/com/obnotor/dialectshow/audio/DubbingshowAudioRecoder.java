package com.obnotor.dialectshow.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.soundfile.CheapSoundFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Records the dub of one clip. The voice (16-bit PCM mono, 44100 Hz, from AudioRecord) is written
 * into a WAV file at the clip's timeline position, the cursor: a take can be paused, moved back
 * and recorded again from any point, which drops what was recorded after it. Review plays the
 * take from the cursor through an AudioTrack. To finish, the take is padded with silence to the
 * clip's length and copied into the stereo WAV that is previewed and uploaded.
 */
public class DubbingshowAudioRecoder {

    public interface OnEventListener {
        void onError(String msg);

        /** Peak level of the last recorded buffer, 0..1. */
        void onVolumeChanged(double volume);

        /** The take has reached the clip's end. */
        void onRecordComplete();
    }

    public static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private final Context context;
    private final OnEventListener listener;
    private final long durationSamples;
    private final File takeFile;
    private final File stereoFile;
    private final int[] frameGains;
    private String outPath;

    // In samples: where the next recording or review starts, and the end of the take.
    private volatile long cursor;
    private volatile long length;
    private volatile boolean recording;
    private volatile boolean reviewing;
    private Thread recordThread;
    private Thread reviewThread;

    /**
     * Starts an empty take of durationMs for the source: Common.TEMP_DIR/<sourceId>_voice.wav
     * (mono, recorded into) and <sourceId>.wav (the stereo result).
     */
    public DubbingshowAudioRecoder(Context context, OnEventListener listener, String sourceId,
                                   long durationMs) throws IOException {
        this.context = context;
        this.listener = listener;
        durationSamples = durationMs * SAMPLE_RATE / 1000;
        File dir = new File(Common.TEMP_DIR);
        dir.mkdirs();
        takeFile = new File(dir, sourceId + "_voice.wav");
        stereoFile = new File(dir, sourceId + ".wav");
        frameGains = new int[(int) (durationSamples / CheapSoundFile.SAMPLES_PER_FRAME) + 1];
        outPath = takeFile.getAbsolutePath();
        saveTake();
    }

    /**
     * The output WAV: the mono take while recording, the stereo file once createStereoFile has
     * built it.
     */
    public String getOutPath() {
        return outPath;
    }

    /** Cursor in ms. */
    public long getPosition() {
        return toMs(cursor);
    }

    /** Length of the take in ms. */
    public long getRecordLength() {
        return toMs(length);
    }

    public long getDuration() {
        return toMs(durationSamples);
    }

    /** Peak gain of each CheapSoundFile.SAMPLES_PER_FRAME samples of the take. */
    public int[] getFrameGains() {
        return frameGains;
    }

    /** Records from the cursor on. */
    public void startRecording() {
        pauseReview();
        if (recording) {
            return;
        }
        recording = true;
        final long clock = SystemClock.uptimeMillis();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(clock);
            }
        }, "dubbing-record");
        recordThread.start();
    }

    public void resumeRecord() {
        startRecording();
    }

    /** Stops recording; the cursor stays at the end of what was recorded. */
    public void pauseRecord() {
        recording = false;
        join(recordThread);
        recordThread = null;
    }

    public void stopRecord() {
        pauseRecord();
        pauseReview();
    }

    /** Moves the cursor, where recording or review starts next. */
    public void moveToPrevious(long ms) {
        cursor = Math.max(0, Math.min(ms * SAMPLE_RATE / 1000, durationSamples));
    }

    /** Plays the take from the cursor, or from its start when fromCursor is false. */
    public void startReview(boolean fromCursor) {
        pauseRecord();
        pauseReview();
        final long start = fromCursor ? cursor : 0;
        reviewing = true;
        final long clock = SystemClock.uptimeMillis();
        reviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                review(start, clock);
            }
        }, "dubbing-review");
        reviewThread.start();
    }

    public void pauseReview() {
        reviewing = false;
        join(reviewThread);
        reviewThread = null;
    }

    /**
     * Back on the dubbing screen the take goes on in the mono file: the stereo file was handed to
     * the preview and is built again on the next completion.
     */
    public void onResume() {
        outPath = takeFile.getAbsolutePath();
    }

    /** Pads the take with silence up to the clip's length. */
    public void fillFileIfNotComplete() {
        if (length >= durationSamples) {
            return;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(takeFile, "rw");
            try {
                file.seek(HEADER_SIZE + length * 2);
                writeSilence(file, durationSamples - length);
                length = durationSamples;
                writeHeader(file, 1, length * 2);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            listener.onError(context.getString(R.string.dubbing_file_error));
        }
    }

    /** Builds the stereo WAV (the voice on both channels), which becomes the output. */
    public void createStereoFile() {
        try {
            RandomAccessFile in = new RandomAccessFile(takeFile, "r");
            RandomAccessFile out = new RandomAccessFile(stereoFile, "rw");
            try {
                out.setLength(0);
                writeHeader(out, 2, length * 4);
                in.seek(HEADER_SIZE);
                byte[] mono = new byte[8192];
                byte[] stereo = new byte[mono.length * 2];
                long left = length * 2;
                while (left > 0) {
                    int n = (int) Math.min(mono.length, left);
                    in.readFully(mono, 0, n);
                    for (int i = 0; i < n; i += 2) {
                        stereo[2 * i] = stereo[2 * i + 2] = mono[i];
                        stereo[2 * i + 1] = stereo[2 * i + 3] = mono[i + 1];
                    }
                    out.write(stereo, 0, 2 * n);
                    left -= n;
                }
            } finally {
                in.close();
                out.close();
            }
            outPath = stereoFile.getAbsolutePath();
        } catch (IOException e) {
            listener.onError(context.getString(R.string.dubbing_file_error));
        }
    }

    /** Stops recording and review; with clear, the take is emptied for a new one. */
    public void initRecorder(boolean clear) {
        stopRecord();
        outPath = takeFile.getAbsolutePath();
        if (clear) {
            cursor = 0;
            length = 0;
            Arrays.fill(frameGains, 0);
        }
        try {
            saveTake();
        } catch (IOException e) {
            listener.onError(context.getString(R.string.dubbing_file_error));
        }
    }

    /** Stops everything and deletes the take's files. */
    public void release() {
        stopRecord();
        takeFile.delete();
        stereoFile.delete();
    }

    private void record(long clock) {
        int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord audioRecord = null;
        RandomAccessFile file = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord not initialized");
            }
            file = new RandomAccessFile(takeFile, "rw");
            long start = cursor;
            if (start > length) {
                file.seek(HEADER_SIZE + length * 2);
                writeSilence(file, start - length);
            }
            length = start;
            Arrays.fill(frameGains, (int) (start / CheapSoundFile.SAMPLES_PER_FRAME), frameGains.length, 0);
            file.seek(HEADER_SIZE + start * 2);
            audioRecord.startRecording();
            short[] samples = new short[bufferSize / 2];
            ByteBuffer bytes = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
            while (recording && cursor < durationSamples) {
                int n = audioRecord.read(samples, 0, samples.length);
                if (n < 0) {
                    throw new IOException("AudioRecord read " + n);
                }
                n = (int) Math.min(n, durationSamples - cursor);
                waitForClock(clock, cursor + n - start, true);
                if (!recording) {
                    break;
                }
                bytes.clear();
                int peak = 0;
                for (int i = 0; i < n; i++) {
                    bytes.putShort(samples[i]);
                    int gain = Math.abs(samples[i]);
                    int frame = (int) ((cursor + i) / CheapSoundFile.SAMPLES_PER_FRAME);
                    if (gain > frameGains[frame]) {
                        frameGains[frame] = gain;
                    }
                    peak = Math.max(peak, gain);
                }
                file.write(bytes.array(), 0, n * 2);
                cursor += n;
                length = cursor;
                listener.onVolumeChanged(peak / 32768.0);
            }
            if (cursor >= durationSamples) {
                listener.onRecordComplete();
            }
        } catch (Exception e) {
            listener.onError(context.getString(R.string.dubbing_record_error));
        } finally {
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            if (file != null) {
                try {
                    file.setLength(HEADER_SIZE + length * 2);
                    writeHeader(file, 1, length * 2);
                    file.close();
                } catch (IOException e) {
                    listener.onError(context.getString(R.string.dubbing_file_error));
                }
            }
        }
    }

    private void review(long start, long clock) {
        int bufferSize = Math.max(4096, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioTrack track = null;
        RandomAccessFile file = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            file = new RandomAccessFile(takeFile, "r");
            file.seek(HEADER_SIZE + start * 2);
            track.play();
            byte[] buffer = new byte[bufferSize];
            long played = start;
            while (reviewing && played < length) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, (length - played) * 2));
                if (n <= 0) {
                    break;
                }
                waitForClock(clock, played + n / 2 - start, false);
                track.write(buffer, 0, n);
                played += n / 2;
            }
        } catch (Exception e) {
            listener.onError(context.getString(R.string.dubbing_review_error));
        } finally {
            reviewing = false;
            if (track != null) {
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    track.stop();
                }
                track.release();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Waits until the clock has reached the given number of samples since startClock, the time
     * recording or review was asked for. The audio devices keep this pace by themselves; where they
     * return at once (an emulated device) this keeps the take on the video's timeline.
     */
    private void waitForClock(long startClock, long samples, boolean whileRecording) throws InterruptedException {
        while ((whileRecording ? recording : reviewing)
                && toMs(samples) > SystemClock.uptimeMillis() - startClock) {
            Thread.sleep(5);
        }
    }

    /** Cuts the mono file to the take and writes its header. */
    private void saveTake() throws IOException {
        RandomAccessFile file = new RandomAccessFile(takeFile, "rw");
        try {
            file.setLength(HEADER_SIZE + length * 2);
            writeHeader(file, 1, length * 2);
        } finally {
            file.close();
        }
    }

    private static void writeHeader(RandomAccessFile file, int channels, long dataBytes) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + dataBytes))
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataBytes);
        file.seek(0);
        file.write(header.array());
    }

    private static void writeSilence(RandomAccessFile file, long samples) throws IOException {
        byte[] zeros = new byte[8192];
        long left = samples * 2;
        while (left > 0) {
            int n = (int) Math.min(zeros.length, left);
            file.write(zeros, 0, n);
            left -= n;
        }
    }

    private static void join(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static long toMs(long samples) {
        return samples * 1000 / SAMPLE_RATE;
    }
}
