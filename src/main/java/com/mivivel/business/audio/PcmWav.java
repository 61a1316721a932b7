/*
 * Converts between little-endian byte PCM and short samples, builds the 44-byte RIFF header,
 * writes whole WAV files, and patches the header of files that were streamed. toShorts and toBytes
 * are inverses for even-length input. write(path, short[]) goes through toBytes and then the byte
 * overload, which adds the header. resample works on shorts, so a byte stream has to pass through
 * toShorts first.
 */
package com.mivivel.business.audio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The app's working audio format, 16 kHz mono 16-bit PCM, and its WAV header.
 */
public final class PcmWav {

    /**
     * Also sets the byte rate in the header: two bytes per sample give 32000 bytes a second.
     */
    public static final int SAMPLE_RATE = 16000;

    private PcmWav() {
    }

    /** A 44-byte header for dataLength bytes of 16 kHz mono 16-bit samples. */
    public static byte[] header(int dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size counts everything after its first 8 bytes, which is 36 header bytes plus
        // the data; for example, 32000 data bytes give 32036.
        putInt(h, 4, 36 + dataLength);
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        // The format, channel, block-align and bit fields are two-byte little-endian values, and
        // only their low byte is set because each value fits in it.
        h[20] = 1;                              // PCM
        h[22] = 1;                              // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    public static void write(String path, byte[] pcm) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(header(pcm.length));
            out.write(pcm);
        }
    }

    public static void write(String path, short[] samples) throws IOException {
        write(path, toBytes(samples));
    }

    /** Rewrites the header of a file that was streamed with a placeholder header. */
    public static void fixHeader(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            // A new RandomAccessFile starts at offset 0, so the header overwrites the placeholder.
            // The data length is the file length minus 44; for example, a 32044-byte file gives
            // 32000.
            f.write(header((int) f.length() - 44));
        }
    }

    public static short[] toShorts(byte[] pcm) {
        short[] s = new short[pcm.length / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked so sign extension cannot spill into the high bits, while the
            // shifted high byte carries the sign. For example, bytes 0x34 and 0x12 give 0x1234. An
            // odd trailing byte is dropped by the pcm.length / 2 division.
            s[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return s;
    }

    public static byte[] toBytes(short[] s) {
        byte[] b = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            // The casts keep the low 8 bits, writing each sample low byte first.
            b[2 * i] = (byte) s[i];
            b[2 * i + 1] = (byte) (s[i] >> 8);
        }
        return b;
    }

    /** Linear-interpolation resampling: output sample i reads input position i * step. */
    public static short[] resample(short[] in, double step) {
        // The same array comes back, not a copy, when nothing would change or the input is empty.
        if (step == 1 || in.length == 0) {
            return in;
        }
        // The output length is in.length / step; for example, 100 samples at step 2 give 50, and
        // at step 0.5 give 200.
        short[] out = new short[(int) (in.length / step)];
        for (int i = 0; i < out.length; i++) {
            double x = i * step;
            int a = (int) x;
            // b is clamped to the last index so that reading past the end stays in range.
            int b = Math.min(a + 1, in.length - 1);
            // For example, x = 2.25 with in[2] = 100 and in[3] = 200 gives 100 + 100 × 0.25 = 125.
            out[i] = (short) Math.round(in[a] + (in[b] - in[a]) * (x - a));
        }
        return out;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }
}
