/*
 * End-to-end tests of the voice effects screen and the text-to-voice screen on the device from
 * AudioEffectsTest.setUpDevice. They record from the fed tone, apply effects by tapping grid
 * items, change seek bars, add a background, save under a name and share, and render the
 * male/female switch to check its text and fill. Progress is followed through the shared played
 * list: effect output paths contain "_output_" plus the effect name, speech paths contain "/tts_",
 * and the server-made effect ends in "_101.wav". Clearing played before an action makes waitFor
 * see only what that action produced.
 */
package com.mivivel.business.effects;

import static com.mivivel.business.audio.AudioEffectsTest.last;
import static com.mivivel.business.audio.AudioEffectsTest.played;
import static com.mivivel.business.audio.AudioEffectsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioEffectsTest;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.PcmWav;
import com.mivivel.business.synthesize.TextToVoiceActivity;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.core.common.account.AccountHelper;
import app.core.util.AudioDecoder;
import app.core.service.ad.AccountManager;
import app.dialog.ShareAppDialog;
import app.dialog.VipDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs a fresh device: microphone granted, played emptied and the server
        // reachable.
        AudioEffectsTest.setUpDevice();
    }

    private static int samples(String path) throws Exception {
        // Two bytes per 16-bit sample.
        return AudioDecoder.decodeWav(path).length / 2;
    }

    private static void tap(Activity a, int grid, int position) {
        RecyclerView view = a.findViewById(grid);
        // The list is measured and laid out at 1080×4000 so its view holders exist; an unbound
        // position would make findViewHolderForAdapterPosition return null.
        view.measure(1080, 4000);
        view.layout(0, 0, 1080, 4000);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Plays to the end whatever the player holds. */
    private static void finishPlayback() {
        // 300 ms exceeds the 200 ms duration the media provider reports, so playback finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Records about 0.6 s through the record button; returns the take's path. */
    private static String record(VoiceEffectsActivity a) throws Exception {
        a.findViewById(R.id.bcb_effects_record).performClick();
        // A real sleep, because the audio source feeds at real-time pace: about 0.6 s gives
        // roughly 9,600 samples, above the 8,000 the first test requires.
        Thread.sleep(600);
        a.findViewById(R.id.bcb_effects_record).performClick();
        // initialFileName is filled in once the take has been stored, which happens off the main
        // thread.
        waitFor(() -> a.initialFileName != null);
        // The take is played back after recording; that playback is the first entry in played.
        finishPlayback();
        return AudioFileManager.getRecodeFilePathWithExtension(a.initialFileName);
    }

    private static void nameAndConfirm(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name_input)).setText(name);
        dialog.findViewById(R.id.tv_name_done).performClick();
    }

    @Test
    public void recordChangeMixSaveAndShare() throws Exception {
        VoiceEffectsActivity a = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        String take = record(a);
        assertEquals(take, played.get(0));
        int recorded = samples(take);
        assertTrue(recorded > 8000);

        tap(a, R.id.effects_male, 1);                       // 大叔: tempo 35, pitch 25
        waitFor(() -> last(played).contains("_output_大叔"));
        // Tempo 35 is below 50, the value that keeps length, so the clip must be more than 15%
        // longer than the take.
        assertTrue(samples(last(played)) > recorded * 1.15);   // slower: longer
        finishPlayback();

        ((ShowValueSeekBar) a.findViewById(R.id.sb_voice_effects_advanced_pitch)).setSeekBarValue(80, true);
        // Cleared after the seek bar change, so waitFor picks up the re-rendered output for pitch
        // 80.
        played.clear();
        waitFor(() -> last(played).contains("_output_大叔"));
        assertEquals(80, a.mPresenter.getCurrentItem().getPitch());
        // The clip is still longer than 15% over the take, so changing the pitch left the tempo at
        // 35.
        assertTrue(samples(last(played)) > recorded * 1.15);   // the tempo stayed
        finishPlayback();

        played.clear();
        // Background item 1 is rain, and selecting it plays the effect again over it.
        tap(a, R.id.background_grid, 1);                    // rain: the effect plays again over it
        waitFor(() -> last(played).contains("_output_大叔"));
        finishPlayback();
        a.findViewById(R.id.btn_save).performClick();
        // Waits until the name dialog is on screen, because nameAndConfirm reads the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        nameAndConfirm("雨中大叔");
        File saved = new File(AudioFileManager.getFavoriteFilePath("雨中大叔.wav"));
        assertTrue(saved.exists());
        // The saved file has as many samples as the currently selected audio, so save copies the
        // version that was playing.
        assertEquals(samples(a.currentSelectedAudioFile), samples(saved.getPath()));

        a.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareAppDialog);
    }

    @Test
    public void tempoSeekBarChangesTheSpeedAndKeepsThePitch() throws Exception {
        VoiceEffectsActivity a = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        // The recording is of the 300 Hz tone fed by the audio source.
        int recorded = samples(record(a));                  // a 300 Hz tone
        tap(a, R.id.effects_male, 1);                       // 大叔: tempo 35, pitch 25
        waitFor(() -> last(played).contains("_output_大叔"));
        finishPlayback();

        // Cleared so that the next output in played comes from the tempo change.
        played.clear();
        ((ShowValueSeekBar) a.findViewById(R.id.sb_voice_effects_advanced_tempo)).setSeekBarValue(80, true);
        waitFor(() -> last(played).contains("_output_大叔"));
        short[] faster = PcmWav.toShorts(AudioDecoder.decodeWav(last(played)));
        // Tempo 80 plays faster, so the clip is under 85% of the recording's length.
        assertTrue(faster.length < recorded * 0.85);
        assertTrue(AudioEffectsTest.frequency(faster) < 250);  // pitch 25 lowers it to about 212 Hz
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maleFemaleSwitchShowsItsWholeText() {
        VoiceEffectsActivity a = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        Button male = a.findViewById(R.id.btn_male);
        // A fixed 540 px width and the height from the layout params, so the text layout must fit
        // that box.
        male.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(male.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        // a text taller than the room inside the padding scrolls and is cut
        assertTrue(male.getLayout().getHeight() <= male.getMeasuredHeight() - male.getTotalPaddingTop() - male.getTotalPaddingBottom());
    }

    private static boolean filled(Button b) {
        // Renders at a fixed 300 px width into a bitmap; a pixel with nonzero alpha at x = 20,
        // halfway down, means the button's background is filled.
        b.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(b.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        b.layout(0, 0, b.getMeasuredWidth(), b.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(b.getMeasuredWidth(), b.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        b.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(20, bitmap.getHeight() / 2)) != 0;   // beside the text
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maleFemaleSwitchFillsOnlyTheSelectedOne() {
        VoiceEffectsActivity a = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        Button male = a.findViewById(R.id.btn_male);
        Button female = a.findViewById(R.id.btn_female);
        // Male is selected when the screen opens, so only it starts filled.
        assertTrue(filled(male));
        assertFalse(filled(female));
        female.performClick();
        assertFalse(filled(male));
        assertTrue(filled(female));
        male.performClick();
        assertTrue(filled(male));
        assertFalse(filled(female));
    }

    @Test
    public void professionalEffectComesBackFromTheServer() throws Exception {
        VoiceEffectsActivity a = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();
        // The server effect needs a token, so the test waits until login has produced one.
        waitFor(() -> AccountHelper.getToken() != null);
        String take = record(a);
        tap(a, R.id.effects_male, 4);                       // 专业·浑厚, made by the server
        waitFor(() -> last(played).endsWith("_101.wav"));
        String result = last(played);
        // The server result is stored as the take's name plus "_101".
        assertEquals(AudioFileManager.getRecodeFilePathWithExtension(a.initialFileName + "_101"), result);
        // Tolerance of PcmWav.SAMPLE_RATE / 20 samples (800 at 16,000 Hz, or 50 ms), so the server
        // keeps the length.
        assertEquals(samples(take), samples(result), PcmWav.SAMPLE_RATE / 20);
    }

    @Test
    public void textToSpeechWithEffectSaveAndShare() throws Exception {
        TextToVoiceActivity a = Robolectric.buildActivity(TextToVoiceActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.et_edit);
        // Setting "x" then "" makes sure a change to empty text is seen before synthesis is tried.
        edit.setText("x");
        edit.setText("");
        a.findViewById(R.id.rcb_synthesize).performClick();
        assertEquals(a.getString(R.string.synthesize_page_toast_input_empty), ShadowToast.getTextOfLatestToast());
        // Fills the box with 100 characters of 字.
        edit.setText(new String(new char[100]).replace('\0', '字'));
        edit.setSelection(100);
        edit.getText().insert(100, "多");
        // Inserting a 101st character at the end is refused, so the length stays at 100.
        assertEquals(100, edit.length());

        edit.setText("你好，世界");
        a.findViewById(R.id.rcb_synthesize).performClick();          // effects locked without VIP
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        boolean[] vip = {false};
        // Grants VIP through the same call the reward screen makes; the callback marks that the
        // grant has completed.
        AccountManager.getInstance().requestRewardAd(() -> vip[0] = true);  // as the reward screen claims it
        waitFor(() -> vip[0]);
        a.findViewById(R.id.rcb_synthesize).performClick();
        waitFor(() -> last(played).contains("/tts_"));
        String speech = last(played);
        // The speech must be more than half a second long.
        assertTrue(samples(speech) > PcmWav.SAMPLE_RATE / 2);
        finishPlayback();

        // Item 2 is 童声, which asks the server for a voice and then applies pitch and tempo.
        tap(a, R.id.rv_synthesize, 2);                      // 童声: server voice, then pitch and tempo
        waitFor(() -> last(played).contains("_output_童声"));
        finishPlayback();

        a.findViewById(R.id.rcb_save).performClick();
        nameAndConfirm("童声问候");
        assertTrue(new File(AudioFileManager.getFavoriteFilePath("童声问候.wav")).exists());
        a.findViewById(R.id.rcb_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareAppDialog);

        played.clear();
        edit.setText("再见");
        a.findViewById(R.id.rcb_synthesize).performClick();          // only the new speech plays
        waitFor(() -> last(played).contains("/tts_"));
        // A real 300 ms lets any late playback of the earlier speech reach the player, so a single
        // entry in played shows that only the new speech played.
        Thread.sleep(300);
        finishPlayback();
        assertEquals(1, played.size());
    }
}
