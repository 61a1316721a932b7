package com.mivivel.business.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import app.core.util.AudioDecoder;
import app.core.util.FileUtil;

/**
 * 变声处理: changes the pitch and the tempo of a clip and writes the result as a WAV file in the
 * process folder. Pitch and tempo run 0..100 with 50 unchanged; 0 halves and 100 doubles the
 * frequency (pitch) or the speed (tempo). The clip is time-stretched by WSOLA, then resampled.
 */
public class AudioProcesser {

    public interface OnProcessCompletedListener {
        void onCompleted(String outPath);
    }

    private static final int FRAME = 640;       // 40 ms
    private static final int HOP = FRAME / 2;
    private static final int SEEK = 160;        // search range of WSOLA, 10 ms each way

    private final String sourcePath;
    private final String effectName;
    private OnProcessCompletedListener listener;

    /** sourcePath is a file, or the bare name of a recording in the recode folder. */
    public AudioProcesser(String sourcePath, String effectName) {
        this.sourcePath = sourcePath;
        this.effectName = effectName;
    }

    public void setCompletedListener(OnProcessCompletedListener listener) {
        this.listener = listener;
    }

    /** Works on a background thread; the listener hears the output path on the main thread. */
    public void processVoice(final int pitch, final int tempo) {
        new Thread(() -> {
            try {
                String source = FileUtil.exists(sourcePath) ? sourcePath
                        : AudioFileManager.getRecodeFilePathWithExtension(sourcePath);
                short[] in = PcmWav.toShorts(AudioDecoder.decodeWav(source));
                String out = AudioFileManager.getProcessedFilePath(FileUtil.getFileBaseName(source), effectName);
                PcmWav.write(out, process(in, factor(pitch), factor(tempo)));
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) listener.onCompleted(out);
                });
            } catch (Exception e) {
                Log.e("AudioProcesser", "processing " + sourcePath + " failed", e);
            }
        }).start();
    }

    static double factor(int value) {
        return Math.pow(2, (value - 50) / 50.0);
    }

    /** Pitch times p and speed times t: stretch to p / t of the length, then resample by p. */
    static short[] process(short[] in, double p, double t) {
        return PcmWav.resample(stretch(in, p / t), p);
    }

    /** WSOLA: Hann frames at a fixed output hop, each taken where it best continues the last. */
    static short[] stretch(short[] x, double ratio) {
        int outLen = (int) (x.length * ratio);
        float[] y = new float[outLen + FRAME];
        int prev = -1;
        for (int k = 0; k * HOP < outLen; k++) {
            int at = Math.min((int) (k * HOP / ratio), Math.max(0, x.length - FRAME));
            if (prev >= 0) {
                at = bestMatch(x, at, prev + HOP);
            }
            for (int i = 0; i < FRAME && at + i < x.length; i++) {
                y[k * HOP + i] += (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / FRAME)) * x[at + i];
            }
            prev = at;
        }
        short[] out = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(y[i])));
        }
        return out;
    }

    /** The start near target whose first half frame is most like the samples at natural. */
    private static int bestMatch(short[] x, int target, int natural) {
        int best = target;
        double bestScore = Double.NEGATIVE_INFINITY;
        int len = Math.min(HOP, x.length - natural);
        for (int s = Math.max(0, target - SEEK); len > 0 && s <= target + SEEK && s + len <= x.length; s += 2) {
            double score = 0;
            for (int i = 0; i < len; i += 2) {
                score += (double) x[s + i] * x[natural + i];
            }
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }
}
