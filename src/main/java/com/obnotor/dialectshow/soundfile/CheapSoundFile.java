/*
 * Parses a RIFF/WAVE file chunk by chunk, checks that its fmt chunk is 16-bit PCM, and reduces the
 * data chunk to one peak amplitude per 1024-sample frame. create builds an instance and reads the
 * whole file at once, after which the getters return the sample rate, frame count and gains. The
 * fmt chunk must come before the data chunk, because reading the data needs the channel count. An
 * optional listener is told the fraction done after each frame and can stop the read early.
 */
package com.obnotor.dialectshow.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A 16-bit PCM WAV file read into per-frame gains for drawing its waveform: one gain per frame of
 * SAMPLES_PER_FRAME samples, the frame's peak amplitude over all channels (0..32768).
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called while the file is read, with the fraction read so far. Returning false stops
         * reading; the frames read until then are kept.
         */
        boolean reportProgress(double fractionComplete);
    }

    public static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private int numFrames;
    /**
     * It stays empty until data is read, and numFrames may be smaller than its length when the
     * listener stops the read.
     */
    private int[] frameGains = new int[0];

    public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readFile(new File(path), listener);
        return soundFile;
    }

    private void readFile(File file, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            // Skips the RIFF size field, because the data length is later bounded by the file's
            // real length instead.
            readInt(in);
            String riff = new String(id, "US-ASCII");
            in.readFully(id);
            if (!riff.equals("RIFF") || !new String(id, "US-ASCII").equals("WAVE")) {
                throw new IOException("不是WAV文件: " + file);
            }
            long offset = 12;
            while (true) {
                // A file without a data chunk ends here with an EOFException.
                in.readFully(id);
                // The size is masked to an unsigned 32-bit value, so sizes over 2 GB stay
                // positive.
                long size = readInt(in) & 0xffffffffL;
                offset += 8;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    int format = readShort(in);
                    channels = readShort(in);
                    sampleRate = readInt(in);
                    in.skipBytes(6);
                    int bits = readShort(in);
                    if (format != 1 || bits != 16 || channels < 1) {
                        throw new IOException("只支持16位PCM的WAV文件: " + file);
                    }
                    // Only the 16 standard fmt bytes are read, so any extension bytes are skipped
                    // here.
                    in.skipBytes((int) size - 16);
                } else if (chunk.equals("data")) {
                    // The recorder rewrites the sizes when it stops, so trust the file's length
                    // over a size that runs past it.
                    readData(in, Math.min(size, file.length() - offset), listener);
                    return;
                } else {
                    // Unknown chunks are skipped together with their pad byte, because RIFF pads
                    // chunks of odd size to an even length.
                    in.skipBytes((int) (size + (size & 1)));
                }
                offset += size + (size & 1);
            }
        } finally {
            in.close();
        }
    }

    private void readData(DataInputStream in, long dataSize, ProgressListener listener) throws IOException {
        if (channels == 0) {
            throw new IOException("WAV文件缺少fmt块");
        }
        int frameBytes = SAMPLES_PER_FRAME * 2 * channels;
        // Rounds up so a partial last frame is kept: stereo gives 4096 bytes per frame, so 10000
        // data bytes give 3 frames, the last one 1808 bytes.
        int frames = (int) ((dataSize + frameBytes - 1) / frameBytes);
        frameGains = new int[frames];
        byte[] buffer = new byte[frameBytes];
        long left = dataSize;
        for (int frame = 0; frame < frames; frame++) {
            int n = (int) Math.min(frameBytes, left);
            in.readFully(buffer, 0, n);
            left -= n;
            int gain = 0;
            for (int i = 0; i + 1 < n; i += 2) {
                // Reads a little-endian 16-bit sample. The bytes of all channels are treated
                // alike, so the gain is the peak over every channel, and -32768 yields 32768.
                int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                if (sample > gain) {
                    gain = sample;
                }
            }
            frameGains[frame] = gain;
            // The count is updated before the callback, so a stop still keeps this frame counted.
            numFrames = frame + 1;
            if (listener != null && !listener.reportProgress((double) numFrames / frames)) {
                break;
            }
        }
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShort(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
