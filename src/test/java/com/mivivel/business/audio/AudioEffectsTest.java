/*
 * Shared device, server and timing helpers for the audio job tests, plus tests of AudioProcesser
 * pitch and tempo and of AudioMixTask failures. setUpDevice grants the microphone, logs into
 * played each data source handed to ShadowMediaPlayer, feeds ShadowAudioRecord a sine tone, and
 * points NetWork at a ServerMain that server() starts once per JVM. process and mixFailure start
 * work that finishes on other threads, capture its result in a one-element array, and use waitFor
 * to idle the main looper until that result appears.
 */
package com.mivivel.business.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.common.task.TaskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.Manifest;

import com.mivivel.net.NetWork;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ServerMain;

import app.core.util.AudioDecoder;
import app.core.util.FileUtil;
import app.voice.task.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {

    /** What the app handed to MediaPlayer, in order. */
    public static final List<String> played = new ArrayList<>();

    /**
     * The device for a job test: microphone granted and fed a 300 Hz tone at real-time pace, each
     * played file recorded (0.2 s long), and the app talking to the server stand-in.
     */
    public static void setUpDevice() throws Exception {
        // The permission is granted on the application's shadow, so recording screens see it as
        // held.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        played.clear();
        // MediaInfo(200, 0) gives each source a 200 ms duration and no preparation delay, so 300
        // ms of looper time plays any file to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The data source string is read from the player's private field by reflection.
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // A sample index kept across reads, so the tone stays continuous from one buffer to
            // the next.
            int t;

            @Override
            public int readInByteArray(byte[] buf, int offset, int len, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first, at amplitude 6000; the
                // bound i + 1 < len leaves an odd trailing byte unwritten.
                for (int i = 0; i + 1 < len; i += 2, t++) {
                    short v = (short) (6000 * Math.sin(2 * Math.PI * 300 * t / PcmWav.SAMPLE_RATE));
                    buf[offset + i] = (byte) v;
                    buf[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeping len / 32 ms paces the feed at 32 bytes per millisecond, which is
                    // 16,000 two-byte samples per second.
                    Thread.sleep(len / 32);
                } catch (InterruptedException ignored) {
                }
                return len;
            }
        });
        NetWork.baseUrl = server();
    }

    /** The server stand-in (stubs/stubserver), started once per test run on a free port. */
    public static String server() throws Exception {
        // The system property caches the URL, so later calls in the same JVM reuse the running
        // server.
        String url = System.getProperty("h8.server");
        if (url == null) {
            int port;
            // Port 0 lets the OS pick a free port; the socket is closed again before the server
            // binds to it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File state = serverState(port);
            // Removes a state file left by an earlier run on the same port, so the server starts
            // from its data directory alone.
            state.delete();
            // Arguments are the port, the data directory and the state file path.
            ServerMain.main(new String[]{String.valueOf(port), "stubs/server/data", state.getPath()});
            url = "http://127.0.0.1:" + port + "/";
            System.setProperty("h8.server", url);
        }
        return url;
    }

    /** Where the server stand-in on this port keeps its state. */
    public static File serverState(int port) {
        // For example, port 40000 gives h8-server-40000.json in java.io.tmpdir.
        return new File(System.getProperty("java.io.tmpdir"), "h8-server-" + port + ".json");
    }

    public static String last(List<String> list) {
        // An empty list gives "", so callers' contains and endsWith checks return false instead of
        // throwing.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    /** Runs main-thread work until cond holds; background threads get time between rounds. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 1500 rounds of about 10 ms each (about 15 s); a final idle and check follow, and
        // it throws if the condition still fails.
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static short[] process(String source, int pitch, int tempo) throws Exception {
        // A one-element array lets the listener lambda hand back the output path.
        String[] out = new String[1];
        // Pitch and tempo are part of the output name, so each run in a test writes its own file.
        AudioProcesser processer = new AudioProcesser(source, "test" + pitch + "_" + tempo);
        processer.setCompletedListener(path -> out[0] = path);
        processer.processVoice(pitch, tempo);
        waitFor(() -> out[0] != null);
        return PcmWav.toShorts(AudioDecoder.decodeWav(out[0]));
    }

    /** Frequency from the zero crossings of the middle half of the clip. */
    public static double frequency(short[] s) {
        int crossings = 0;
        // Only the middle half is counted, to skip edge effects; starting at length/4 + 1 keeps
        // s[i - 1] inside that half.
        for (int i = s.length / 4 + 1; i < s.length * 3 / 4; i++) {
            if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
        }
        // Each cycle crosses zero twice. For the 16,000-sample 440 Hz tone, the middle 8,000
        // samples span 0.5 s and hold about 440 crossings, giving 440 / 2 / 0.5 = 440 Hz.
        return crossings / 2.0 / (s.length / 2.0 / PcmWav.SAMPLE_RATE);
    }

    @Test
    public void pitchAndTempoChangeTheSamples() throws Exception {
        // One second of a 440 Hz sine at amplitude 8000.
        short[] tone = new short[PcmWav.SAMPLE_RATE];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / PcmWav.SAMPLE_RATE));
        }
        String source = MainApplication.getInstance().getCacheDir() + "/tone.wav";
        PcmWav.write(source, tone);

        // Pitch 100 doubles the frequency (440 to 880) and tempo 50 gives 16,000 samples.
        short[] higher = process(source, 100, 50);
        assertEquals(16000, higher.length, 400);
        assertEquals(880, frequency(higher), 25);

        short[] faster = process(source, 50, 100);
        assertEquals(8000, faster.length, 400);
        assertEquals(440, frequency(faster), 15);

        // Pitch 0 halves the frequency (220), and tempo 25 stretches the clip by the square root
        // of 2, to about 22,627 samples.
        short[] deeperSlower = process(source, 0, 25);
        assertEquals(16000 * Math.sqrt(2), deeperSlower.length, 600);
        assertEquals(220, frequency(deeperSlower), 10);
    }

    /** Mixes as the effects screen does; the message of the failure it reports. */
    private static String mixFailure(String clip, String background) throws Exception {
        // Success stores "none", so waitFor ends on either outcome and a success is told apart
        // from a failure message.
        String[] failure = new String[1];
        AudioMixTask task = new AudioMixTask(MainApplication.getInstance().getCacheDir() + "/mix", clip, background);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                failure[0] = "none";
            }

            @Override
            public void onFailed(Exception e) {
                failure[0] = String.valueOf(e.getMessage());
            }
        });
        // The task runs on TaskExecutor while waitFor idles the main looper for its callback.
        TaskExecutor.getInstance().execute(task);
        waitFor(() -> failure[0] != null);
        return failure[0];
    }

    @Test
    public void aBackgroundThatCannotBeDecodedFailsTheMix() throws Exception {
        String clip = MainApplication.getInstance().getCacheDir() + "/clip.wav";
        // 1,600 zero samples, a valid and silent clip, so only the background can cause the
        // failure.
        PcmWav.write(clip, new short[1600]);
        File background = new File(MainApplication.getInstance().getCacheDir(), "broken.mp3");
        // Four arbitrary bytes that cannot decode as audio.
        Files.write(background.toPath(), new byte[]{1, 2, 3, 4});
        assertEquals(MainApplication.getInstance().getString(R.string.voice_effects_mix_fail), mixFailure(clip, background.getPath()));
    }

    @Test
    public void anEmptyClipFailsTheMix() throws Exception {
        String clip = MainApplication.getInstance().getCacheDir() + "/empty.wav";
        PcmWav.write(clip, new short[0]);
        // bg_rain.mp3 from the cache is used as the background, so the empty clip is the only
        // input under test.
        String background = FileUtil.getCacheFile(MainApplication.getInstance(), "bg_rain.mp3").getPath();
        assertEquals(MainApplication.getInstance().getString(R.string.voice_effects_mix_fail), mixFailure(clip, background));
    }
}
