/*
 * Drives the float window end to end under Robolectric. The settings switch shows a floating
 * button, and a click on that button opens the control panel, whose tabs record, preview effects,
 * play saved and favourite voices, and send after a countdown. Each test prepares preferences or
 * storage first, then clicks views found through the window helper and advances the main looper's
 * clock to cross delays. setUp grants the audio and overlay permissions and records each
 * ShadowMediaPlayer created, so tests can check what was played and in what order. tearDown closes
 * the support server and clears FloatService's static instance.
 */
package com.mivivel.business.floatwindow;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.PcmWav;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatSettingEffectAdActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.feature.floating.effect.EffectManager;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;
import app.voicepack.favorite.FavoriteStorage;
import app.voice.business.effect.EffectItem;
import app.voice.business.effect.NormalEffectItem;
import app.voice.business.floatview.effect.FloatEffectPresenter;

import static android.os.Looper.getMainLooper;
import static com.mivivel.business.floatwindow.FloatTestSupport.item;
import static com.mivivel.business.floatwindow.FloatTestSupport.row;
import static com.mivivel.business.floatwindow.FloatTestSupport.waitFor;
import static com.mivivel.business.floatwindow.FloatTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button (job 1), the panel's tabs (job 2) and the float settings (job 3). */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every shadow MediaPlayer in creation order; tests compare the data source at a position, and
     * the copy-on-write list lets waitFor read its size while players are being added.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private FloatTestSupport server;

    @Before
    public void setUp() throws Exception {
        server = new FloatTestSupport();
        // Registers a login answer under the user_info path; the settings test later waits until
        // UserInfoManager reports a login.
        server.data.put("api/user_info", "{\"token\":\"t1\",\"realTimeEnabled\":true}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Each media source reports a 500 ms duration and no preparation delay, so a one-second
        // idleFor after a play lets it finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // FloatService keeps a static instance; nulling it by reflection keeps the next test from
        // reusing this test's service.
        Field instance = FloatService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * setup() runs create, start and resume, so the list rows exist before a test clicks them.
     */
    private FloatViewSettingActivity openSettings() {
        return Robolectric.buildActivity(FloatViewSettingActivity.class, new Intent(app, FloatViewSettingActivity.class)).setup().get();
    }

    /** Shows the float window as the settings do, then taps the floating button. */
    private void openPanel() {
        // Uses the application's base context, so the floating button exists for the click that
        // follows.
        FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
        window(R.id.ib_float_main_image_button).findViewById(R.id.ib_float_main_image_button).performClick();
        // Runs the work the click posted, so the panel window is attached before the caller looks
        // it up.
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        // Finds the window holding id and clicks that view, then drains the main looper so
        // anything the click posted has run when the caller asserts.
        window(id).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View panelView(int id) {
        return window(id).findViewById(id);
    }

    @Test
    public void switchShowsTheButtonWhichOpensThePanelAndCloseTurnsItAllOff() {
        FloatViewSettingActivity settings = openSettings();
        // Row 0 holds the on/off switch; with overlay permission granted in setUp, one click
        // stores the flag and adds only the button window.
        row((ListView) settings.findViewById(R.id.lv_float_setting), 0).findViewById(R.id.iv_setting_switch).performClick();
        assertTrue(PrefsUtil.isFloatWindowOn());
        assertNotNull(window(R.id.ib_float_main_image_button));
        assertNull(window(R.id.vp_float_control));

        click(R.id.ib_float_main_image_button);
        assertNotNull(window(R.id.vp_float_control));

        // Closing from the panel turns the stored flag off, unchecks row 0 of the settings adapter
        // and removes both windows.
        click(R.id.iv_btn_close_float);
        assertFalse(PrefsUtil.isFloatWindowOn());
        assertFalse(FloatViewSettingActivity.adapter.getItem(0).isChecked());
        assertNull(window(R.id.ib_float_main_image_button));
        assertNull(window(R.id.vp_float_control));
    }

    @Test
    public void withoutOverlayPermissionTheDialogLeadsToTheSystemSettings() {
        // Overrides setUp's grant, so the switch shows a dialog instead of the button.
        ShadowSettings.setCanDrawOverlays(false);
        FloatViewSettingActivity settings = openSettings();
        row((ListView) settings.findViewById(R.id.lv_float_setting), 0).findViewById(R.id.iv_setting_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_agreement_authorize).performClick();
        shadowOf(getMainLooper()).idle();

        // The authorize button starts the system overlay-permission screen and toasts the request
        // text; the flag stays off and no button window appears.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.mine_float_window_request_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.isFloatWindowOn());
        assertNull(window(R.id.ib_float_main_image_button));
    }

    @Test
    public void recordPickEffectAndBackgroundThenSendPlaysAfterTheCountdown() throws Exception {
        // A delay of 2 makes btn_send show a two-second countdown before playing.
        PrefsUtil.setDelayTime(2);
        // Registers the loli effect and the rain background with FloatEffectPresenter before the
        // panel opens, so its lists include them.
        FloatEffectPresenter.addEffect(new NormalEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8,
                app.getString(R.string.default_voice), false, false, 40, 90), false);
        FloatEffectPresenter.addBackground(new NormalEffectItem(R.string.voice_background_title_rain,
                R.drawable.voice_background_effects_icon_2, "bg_rain.mp3", false, false, 50, 50));
        openPanel();
        click(R.id.tv_btn_record_tab);

        // Starting to record starts a service with command start and a file name; the test then
        // writes that recording itself.
        click(R.id.iv_not_record_layout);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getStringExtra("command"));
        String recording = start.getStringExtra("fileName");
        short[] voice = new short[8000];
        // 8000 samples of a sine wave with peak 8000; i / 8.0 gives a period of about 50 samples
        // (2π × 8 ≈ 50.3).
        for (int i = 0; i < voice.length; i++) voice[i] = (short) (8000 * Math.sin(i / 8.0));
        PcmWav.write(AudioFileManager.getRecodeFilePathWithExtension(recording), voice);
        // Pause stops the recording service with command stop.
        click(R.id.iv_pause_btn);
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("command"));

        item((RecyclerView) panelView(R.id.rv_effects_list), 1).performClick();   // 萝莉, processed on the device
        // Choosing the effect processes the recording and previews it; waitFor polls until that
        // first player exists.
        waitFor(() -> players.size() == 1);
        // The processed file is keyed by the recording name and the effect's title, and the
        // preview's data source must be that file.
        String processed = AudioFileManager.getProcessedFilePath(recording, app.getString(R.string.voice_effect_title_loli));
        assertTrue(new File(processed).isFile());
        assertEquals(DataSource.toDataSource(processed), players.get(0).getDataSource());
        // One second covers the 500 ms preview before the background is chosen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        item((RecyclerView) panelView(R.id.rv_background_list), 1).performClick();   // rain
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Sending hides the panel window and starts the countdown at the delay of 2.
        click(R.id.btn_send);
        assertNull(window(R.id.vp_float_control));
        assertEquals("2", ((TextView) panelView(R.id.tv_center_num)).getText().toString());
        // Counting players from here separates the send's playback from the previews.
        int before = players.size();
        // After the 2 s countdown the play animation is visible and exactly one new player plays
        // the processed file, while the panel stays hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, panelView(R.id.rl_show_play_anim_layout).getVisibility());
        assertEquals(before + 1, players.size());
        assertEquals(DataSource.toDataSource(processed), players.get(before).getDataSource());
        assertNull(window(R.id.vp_float_control));

        // One more second passes the 500 ms playback; the panel returns and the animation window
        // is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(window(R.id.vp_float_control));
        assertNull(window(R.id.rl_show_play_anim_layout));
    }

    @Test
    public void myVoicePlaysAndAFavouriteVoiceDownloadsOnceAndCountsThePlay() throws Exception {
        // With delay 0 a tap plays at once, with no countdown.
        PrefsUtil.setDelayTime(0);
        File mine = new File(AudioFileManager.getFavoriteFilePath(), "我的声音.wav");
        // 1600 silent samples saved as a voice of mine.
        PcmWav.write(mine.getPath(), new short[1600]);
        // A favourite for voice 7 whose address points at files/v7.mp3 on the support server.
        FavoriteStorage.addDetailFavorite(new VoicePackDetailItem(1, 7, "收藏的声音", server.server.url("/files/v7.mp3").toString(), true, 3));
        openPanel();

        click(R.id.tv_btn_voice_tab);
        // The play button of the first my-voice row; the first player must read that file.
        item((RecyclerView) panelView(R.id.rv_my_voice_list), 0).findViewById(R.id.iv_float_voice_play).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(mine.getPath()), players.get(0).getDataSource());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(R.id.tv_btn_favorite_tab);
        // Taps the favourite twice; plays fixes, for each round, how many voice_count reports are
        // expected.
        for (int i = 1; i <= 2; i++) {
            int before = players.size(), plays = i;
            item((RecyclerView) panelView(R.id.rv_favorite_list), 0).performClick();
            waitFor(() -> players.size() > before);
            // Each tap plays the file at the download path for voice 7.
            assertEquals(DataSource.toDataSource(AudioFileManager.getDownloadFilePath(7)), players.get(before).getDataSource());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Waiting for the report after each playback means round i ends with exactly i
            // reports.
            waitFor(() -> server.count("api/voice_count") == plays);
        }
        // One download for two plays: the second tap uses the file already downloaded.
        assertEquals(1, server.count("files/v7.mp3"));
        assertEquals(2, server.count("api/voice_count"));
        // Each report carries type 2 and the voice id.
        assertTrue(server.requests.contains("api/voice_count {\"type\":2,\"voiceId\":7}"));
    }

    /** A touch at this point of the screen; the window moves with the finger, so it stays at (10, 10) in the button. */
    private static MotionEvent touch(int action, float rawX, float rawY) {
        // Down time and event time are 0 and there is no meta state; setLocation changes only the
        // view-local point, so the raw values still carry the screen position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(10, 10);
        return event;
    }

    @Test
    public void draggingTheButtonOpensNoPanel() {
        FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
        View button = window(R.id.ib_float_main_image_button).findViewById(R.id.ib_float_main_image_button);
        // A drag of 300 px left and 500 px up, from (900, 2000) to (600, 1500); afterwards the
        // button is still visible and no panel opens.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 900, 2000));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 600, 1500));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 600, 1500));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(window(R.id.vp_float_control));

        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600, 1500));   // a tap still opens it
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 600, 1500));
        shadowOf(getMainLooper()).idle();
        assertNotNull(window(R.id.vp_float_control));
    }

    /** A voice of mine, played 2 s after a tap on it. */
    private static void myVoice() throws Exception {
        // The 2 s delay makes the tests below cross a countdown before any playback.
        PrefsUtil.setDelayTime(2);
        PcmWav.write(new File(AudioFileManager.getFavoriteFilePath(), "我的声音.wav").getPath(), new short[1600]);
    }

    private void tapMyVoice() {
        click(R.id.tv_btn_voice_tab);
        // A tap on the row itself, unlike its play button, goes through the countdown.
        item((RecyclerView) panelView(R.id.rv_my_voice_list), 0).performClick();
    }

    @Test
    public void hidingThePanelStopsTheReplayCountdown() throws Exception {
        myVoice();
        openPanel();
        tapMyVoice();
        panelView(R.id.iv_btn_hide_float).performClick();        // before the countdown's first tick
        // Three seconds is past the 2 s delay, so an empty player list shows the countdown never
        // fired.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(players.isEmpty());
    }

    @Test
    public void turningTheWindowOffStopsTheCountdown() throws Exception {
        myVoice();
        FloatViewSettingActivity settings = openSettings();
        View onOff = row((ListView) settings.findViewById(R.id.lv_float_setting), 0).findViewById(R.id.iv_setting_switch);
        onOff.performClick();
        click(R.id.ib_float_main_image_button);
        tapMyVoice();
        shadowOf(getMainLooper()).idle();
        // The countdown shows the delay of 2 before anything plays.
        assertEquals("2", ((TextView) panelView(R.id.tv_center_num)).getText().toString());
        // Switching off from settings removes the countdown window, and 3 s later nothing has
        // played.
        onOff.performClick();
        assertNull(window(R.id.tv_center_num));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(players.isEmpty());
    }

    @Test
    public void settingsSetTheDelayAndChooseThePanelsEffectsAndBackgrounds() {
        FloatViewSettingActivity settings = openSettings();
        // Waits until the user_info answer from setUp has logged the user in.
        waitFor(() -> UserInfoManager.getInstance().isLoggedIn());
        ListView list = settings.findViewById(R.id.lv_float_setting);
        // Row 1 opens the delay dialog; confirming 3 stores it and rewrites the row's subtitle.
        list.performItemClick(row(list, 1), 1, 1);
        Dialog delay = ShadowDialog.getLatestDialog();
        ((EditText) delay.findViewById(R.id.et_delay_input)).setText("3");
        delay.findViewById(R.id.tv_delay_confirm).performClick();
        assertEquals(3, PrefsUtil.getDelayTime());
        assertEquals("延迟3秒播放", ((TextView) row(list, 1).findViewById(R.id.tv_setting_subtitle)).getText().toString());

        // Row 2 opens the effect grid; positions are looked up by name, so the grid's order does
        // not matter.
        list.performItemClick(row(list, 2), 2, 2);
        Dialog effects = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = effects.findViewById(R.id.gv_float_view_setting_effect);
        int loli = position(grid, app.getString(R.string.voice_effect_title_loli));
        // Picking loli makes it the first stored effect.
        grid.performItemClick(null, loli, loli);
        assertEquals(app.getString(R.string.voice_effect_title_loli), EffectManager.getEffects().get(0).getName());
        int monster = position(grid, app.getString(R.string.voice_effect_title_monster));   // VIP only
        // The VIP-only monster leaves one stored effect and shows a dialog whose watch button
        // starts FloatSettingEffectAdActivity for a result with request code 333.
        grid.performItemClick(null, monster, monster);
        assertEquals(1, EffectManager.getEffects().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad_retry_watch).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ad = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FloatSettingEffectAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(333, ad.requestCode);

        // Row 3 opens the background grid, and its position 0 stores bg_rain.mp3.
        list.performItemClick(row(list, 3), 3, 3);
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_float_view_setting_effect);
        grid.performItemClick(null, 0, 0);
        assertEquals("bg_rain.mp3", EffectManager.getBackgrounds().get(0).getBackgroundPath());
    }

    private static int position(android.widget.GridView grid, String name) {
        // Linear search of the grid's adapter by EffectItem name; a missing name fails the test
        // with that name as the message.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EffectItem) grid.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }
}
