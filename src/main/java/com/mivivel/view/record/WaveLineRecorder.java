/*
 * Records the microphone into a WAV file on a worker thread. start() uses the name from prepare()
 * or setRecordFileName(), or makes one, then opens an AudioRecord and starts the worker. The
 * worker writes a header, then chunks of audio, until stop(), cancel() or the duration cap clears
 * the shared volatile recording flag. It then releases the recorder and finishes the header. After
 * a cancel it deletes the file; otherwise it posts the stop and finish callbacks.
 */
package com.mivivel.view.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.PcmWav;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音: records the microphone as a 16 kHz mono WAV file in the recode folder, named by
 * AudioFileManager.newRecordFileName(). The listener is called on the main thread.
 */
public class WaveLineRecorder {

    public interface RecordStateListener {
        void onRecordStart();

        /** The take is written; path is its full path. */
        void onRecordStop(String path);

        /** Recording has ended (after onRecordStop). */
        void onRecordFinish(File file);
    }

    private static final int CHUNK = 3200;     // 100 ms of samples per read

    /**
     * Main-looper handler that carries the end-of-take callbacks over from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordStateListener listener;
    private volatile boolean recording;
    private volatile boolean cancelled;
    private int maxDuration = 60000;
    private String fileName;
    /**
     * Set by prepare() or setRecordFileName() and cleared by start(), so a later start() with
     * neither makes a fresh name instead of reusing the last file's.
     */
    private boolean named;

    public WaveLineRecorder(Context context) {
    }

    public void setOnRecordStateChangeListener(RecordStateListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Picks the name of the next take. */
    public void prepare() {
        fileName = AudioFileManager.newRecordFileName();
        named = true;
    }

    /** Records the next take under this bare name. */
    public void setRecordFileName(String name) {
        fileName = name;
        named = true;
    }

    public void setMaxDuration(int ms) {
        maxDuration = ms;
    }

    public String getRecordFileName() {
        return fileName;
    }

    public void start() {
        if (recording) {
            return;
        }
        if (!named) {
            fileName = AudioFileManager.newRecordFileName();
        }
        named = false;
        final String path = AudioFileManager.getRecodeFilePathWithExtension(fileName);
        int min = AudioRecord.getMinBufferSize(PcmWav.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative code for unsupported settings; taking the max with
        // two chunks (6400 bytes) keeps the size valid.
        final int size = Math.max(min, CHUNK * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, PcmWav.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            Log.e("WaveLineRecorder", "cannot record", e);
            return;
        }
        recording = true;
        cancelled = false;
        if (listener != null) {
            listener.onRecordStart();
        }
        // Byte cap for the take: milliseconds times samples per second times 2 bytes per 16-bit
        // sample, divided by 1000. With the default 60000 ms at 16000 Hz that is 1,920,000 bytes.
        final long limit = (long) maxDuration * PcmWav.SAMPLE_RATE * 2 / 1000;
        new Thread(() -> {
            long written = 0;
            try (OutputStream out = new FileOutputStream(path)) {
                // header(0) goes first because the data size is not known yet; fixHeader gets the
                // file only after try-with-resources has closed it.
                out.write(PcmWav.header(0));
                byte[] buf = new byte[CHUNK];
                while (recording && written < limit) {
                    // Each read is capped at the bytes left, so the file stops at the limit; a
                    // negative count is an AudioRecord error and ends the take.
                    int n = record.read(buf, 0, (int) Math.min(buf.length, limit - written));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    written += n;
                }
            } catch (IOException e) {
                Log.e("WaveLineRecorder", "cannot write " + path, e);
            }
            record.stop();
            record.release();
            // Cleared here as well, so isRecording() turns false when the take ends at the cap or
            // on an error.
            recording = false;
            try {
                PcmWav.fixHeader(path);
            } catch (IOException e) {
                Log.e("WaveLineRecorder", "cannot finish " + path, e);
            }
            if (cancelled) {
                new File(path).delete();
                return;
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onRecordStop(path);
                    listener.onRecordFinish(new File(path));
                }
            });
        }).start();
    }

    /** Ends the take; the listener hears of it once the file is written. */
    public void stop() {
        recording = false;
    }

    /** Ends the take and throws it away without telling the listener. */
    public void cancel() {
        // When no take is running this does nothing, so a finished take's file is kept.
        if (recording) {
            cancelled = true;
            recording = false;
        }
    }
}
