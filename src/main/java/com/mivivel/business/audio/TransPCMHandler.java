/*
 * start() runs decode on a new thread, so every listener callback arrives on that thread. Decoding
 * reads mp3 frames with JLayer through a stream that counts bytes, which gives progress in bytes
 * of the file. Each frame is downmixed to mono by averaging its channels, and all the PCM is held
 * in memory. The whole clip is then resampled to 16 kHz and written as raw bytes with no header.
 * On failure the output file is deleted and onFail is called; onSuccess is called only after the
 * output stream has closed.
 */
package com.mivivel.business.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * mp3 转 pcm: decodes an mp3 file on its own thread into raw working PCM (16 kHz mono 16-bit).
 */
public class TransPCMHandler {

    public interface OnProgressListener {
        void onStart();

        /** progress and max are bytes of the mp3 file. */
        void onProgress(int progress, int max);

        void onSuccess();

        void onFail();
    }

    private final String mp3Path;
    private final String pcmOutPath;
    private OnProgressListener listener;

    public TransPCMHandler(String mp3Path, String pcmOutPath) {
        this.mp3Path = mp3Path;
        this.pcmOutPath = pcmOutPath;
    }

    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::decode).start();
    }

    private void decode() {
        if (listener != null) listener.onStart();
        File mp3 = new File(mp3Path);
        // The file length is cast to int.
        final int max = (int) mp3.length();
        // The counter is an array so the anonymous stream can update it.
        final int[] read = {0};
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int rate = 0;
        // Counts bytes as Bitstream pulls them through the buffer. Because the buffer reads ahead,
        // progress can run ahead of the frames actually decoded.
        try (InputStream in = new FilterInputStream(new BufferedInputStream(new FileInputStream(mp3))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) read[0] += n;
                return n;
            }
        }) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channels = out.getChannelCount();
                short[] buf = out.getBuffer();
                // Samples are interleaved, one group per channel count; a trailing incomplete
                // group is skipped.
                for (int i = 0; i + channels <= out.getBufferLength(); i += channels) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += buf[i + c];
                    // For example, stereo values 1000 and -200 average to 400.
                    short s = (short) (sum / channels);
                    // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the two calls
                    // store the sample low byte first.
                    pcm.write(s);
                    pcm.write(s >> 8);
                }
                // Only the last frame's rate is kept, and it is the rate the whole clip is
                // resampled by.
                rate = out.getSampleFrequency();
                bitstream.closeFrame();
                if (listener != null) listener.onProgress(Math.min(read[0], max), max);
            }
            // A file with no frames leaves rate at 0 and goes to the failure path.
            if (rate == 0) throw new IOException("no mp3 frames in " + mp3Path);
            // The step is source rate / 16000; for example, at 44100 it is 2.75625, so 44100
            // samples become 16000.
            short[] samples = PcmWav.resample(PcmWav.toShorts(pcm.toByteArray()), rate / (double) PcmWav.SAMPLE_RATE);
            try (OutputStream out = new FileOutputStream(pcmOutPath)) {
                out.write(PcmWav.toBytes(samples));
            }
        } catch (Exception e) {
            Log.e("TransPCMHandler", "cannot decode " + mp3Path, e);
            // Removes a partial or stale output so that a failure leaves no file behind.
            new File(pcmOutPath).delete();
            if (listener != null) listener.onFail();
            return;
        }
        if (listener != null) listener.onSuccess();
    }
}
