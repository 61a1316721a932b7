/*
 * Turns an audio file into working PCM. A .pcm file is read as is; anything else goes through a
 * WAV chunk walk that takes the format fields from "fmt " and the samples from "data". toWorking
 * averages the channels into 16-bit mono and hands the result to PcmWav for resampling and
 * packing.
 */
package app.core.util;

import com.mivivel.business.audio.PcmWav;

import java.io.File;
import java.io.IOException;

/**
 * Reads audio files into the app's working PCM: 16 kHz mono 16-bit little endian.
 */
public class AudioDecoder {

    /** Samples of a PCM WAV file, mixed down to mono and resampled to 16 kHz. */
    public static byte[] decodeWav(String path) throws IOException {
        byte[] d = FileUtil.readBytes(new File(path));
        // Rejects files shorter than the 12-byte RIFF header, or whose bytes 0 and 8 are not 'R'
        // and 'W'.
        if (d.length < 12 || d[0] != 'R' || d[8] != 'W') {
            throw new IOException("not a wav file: " + path);
        }
        // Used when no "fmt " chunk comes before "data".
        int channels = 1, rate = PcmWav.SAMPLE_RATE, bits = 16;
        int p = 12;
        while (p + 8 <= d.length) {
            String id = new String(d, p, 4, "US-ASCII");
            int size = le(d, p + 4, 4);
            if (id.equals("fmt ")) {
                // Field offsets inside the fmt body, after its 8-byte header: channels at 2,
                // sample rate at 4, bits per sample at 14.
                channels = le(d, p + 10, 2);
                rate = le(d, p + 12, 4);
                bits = le(d, p + 22, 2);
            } else if (id.equals("data")) {
                // Takes the declared size but never more than the bytes left, so a truncated file
                // still decodes.
                int len = Math.min(size < 0 ? Integer.MAX_VALUE : size, d.length - p - 8);
                return toWorking(d, p + 8, len, channels, rate, bits);
            }
            // Chunks are padded to even length, so a 7-byte chunk moves p by 8 + 7 + 1 = 16.
            p += 8 + size + (size & 1);
        }
        throw new IOException("no audio data: " + path);
    }

    /** Raw .pcm files are taken as working PCM; anything else is read as WAV. */
    public static byte[] decode(String path) throws IOException {
        if ("pcm".equalsIgnoreCase(FileUtil.getExtension(path))) {
            return FileUtil.readBytes(new File(path));
        }
        return decodeWav(path);
    }

    private static byte[] toWorking(byte[] d, int off, int len, int channels, int rate, int bits) throws IOException {
        if (bits != 16 && bits != 8) {
            throw new IOException("unsupported sample size " + bits);
        }
        // For example, 1000 bytes of 16-bit stereo give 1000 / 4 = 250 frames; a trailing partial
        // frame is dropped.
        int bytes = bits / 8, frames = len / (bytes * channels);
        short[] mono = new short[frames];
        for (int f = 0; f < frames; f++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int at = off + (f * channels + c) * bytes;
                // 8-bit WAV is unsigned with silence at 128, so byte 0xFF becomes (255 − 128) << 8
                // = 32512.
                sum += bits == 16 ? (short) le(d, at, 2) : ((d[at] & 0xff) - 128) << 8;
            }
            mono[f] = (short) (sum / channels);
        }
        // The ratio is the source rate over 16000, for example 44100 / 16000 = 2.75625.
        return PcmWav.toBytes(PcmWav.resample(mono, rate / (double) PcmWav.SAMPLE_RATE));
    }

    private static int le(byte[] d, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v |= (d[at + i] & 0xff) << (8 * i);
        // Two-byte reads are sign-extended, so bytes FE FF give −2; four-byte reads come back
        // whole.
        return n == 2 ? (short) v : v;
    }
}
