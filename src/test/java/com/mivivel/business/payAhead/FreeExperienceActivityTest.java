/*
 * Drives the free-experience screen end to end with a fake microphone: it grants the record
 * permission, starts a take by clicking, and advances the main looper's virtual clock to see the
 * take end on its own. Real background threads then write the WAV into the recode directory. The
 * test polls with wall-clock sleeps until the file's header carries a data length, lays out the
 * grid, and taps the item at child index 1. It then polls the process directory for an output
 * whose name starts with the take's name. The helpers `status`, `await` and `dataLength` serve
 * those checks.
 */
package com.mivivel.business.payAhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FreeExperienceActivityTest {

    /**
     * Reads the status label as a plain string so it can be compared with string resources.
     */
    private static String status(FreeExperienceActivity a) {
        return ((TextView) a.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Polls up to 3000 times with 10 ms real sleeps, so about 30 s of wall time at most. Each
     * round idles the main looper so callbacks posted by background work actually run. If the
     * condition is still false at the end, the assertion fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the 4-byte little-endian data-chunk size at byte offset 40 of the canonical 44-byte
     * WAV header. `readInt` is big-endian, so the bytes are reversed: bytes 00 10 00 00 read as
     * 0x00100000 and become 0x1000, which is 4096.
     */
    private static int dataLength(File wav) {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.seek(40);
            return Integer.reverseBytes(f.readInt());
        } catch (IOException e) {
            // A missing or short file yields 0, so `await` keeps polling instead of throwing.
            return 0;
        }
    }

    @Test
    public void recordingStopsAtItsLimitAndAnEffectIsAppliedToTheTake() throws Exception {
        // With the permission already granted, the activity records straight away and no
        // permission prompt appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a microphone that delivers its samples as the clock runs
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return -1;
                }
                return Math.min(size, 32);
            }
        });
        FreeExperienceActivity activity = Robolectric.buildActivity(FreeExperienceActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_free);

        activity.findViewById(R.id.iv_record_status).performClick();
        assertEquals(activity.getString(R.string.free_experience_click_finish), status(activity));
        // the counter ends the take about 29 s in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertEquals(activity.getString(R.string.free_experience_click_finish), status(activity));
        // Two more seconds pass the limit, and the status returns to the record prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.float_click_record), status(activity));

        File recode = new File(AudioFileManager.getRecodeDir()), processed = new File(AudioFileManager.getProcessDir());
        // Waits until exactly one file exists in the recode directory, which is the take just
        // made.
        await(() -> recode.list() != null && recode.list().length == 1);
        String take = recode.list()[0];
        // the take is done once its header gives the data length; the main looper then hears of it
        await(() -> dataLength(new File(recode, take)) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout pass the RecyclerView has no child views, and
        // `getChildAt(1)` would return null; the 1080x1600 box gives it room to bind items.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1600);
        grid.getChildAt(1).performClick();
        // Strips the extension, so "abc.wav" gives "abc"; any processed file starting with that
        // stem counts as output from this take.
        String stem = take.substring(0, take.lastIndexOf('.'));
        await(() -> processed.list() != null && Arrays.stream(processed.list()).anyMatch(f -> f.startsWith(stem)));
    }
}
