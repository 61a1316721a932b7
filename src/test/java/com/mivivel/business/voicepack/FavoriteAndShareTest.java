/*
 * Covers favourites, sending a voice through share targets, the share-slot preferences,
 * ShareAppDialog, and AutoSendService. Each test gets its own VoicePackServer, which is closed
 * afterwards, and `saveNoLongerNotice(true)` is set before each test. `install` registers a fake
 * launchable package, `nextService` pops the next started service, and `favouriteVoice` stores a
 * favourite voice that points at a file on the test server. Views are laid out with `layout` from
 * VoicePackageDetailTest before list or grid children are read.
 */
package com.mivivel.business.voicepack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.core.module.share.SelectedAppManager;
import app.core.util.PrefsUtil;
import app.dialog.ShareAppDialog;
import app.dialog.ShareDialog;
import app.dialog.ShareVoiceDialog;
import app.voicepack.favorite.FavoriteStorage;
import core.app.util.ShareAppUtil;

import static com.mivivel.business.voicepack.VoicePackageDetailTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (job 4), sharing a processed file (job 5) and the auto-send service (job 6). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndShareTest {
    /**
     * The preference file for share slots. The tests read `appsum` as the slot count and `appN` as
     * the package in slot N, with slots numbered from 1.
     */
    private static final String APPLIST = "user_share_app_list";
    private VoicePackServer server;

    @Before
    public void setUp() throws Exception {
        server = new VoicePackServer();
        PrefsUtil.saveNoLongerNotice(true);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the server after each test so the next test starts with a fresh one.
        server.close();
    }

    /** Installs a non-system app that can be launched. */
    private static void install(String pkg, String label) {
        // Registers the package with a plain-text label and an icon, so lists built from the
        // package manager can show it by name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.CYAN));
        // A MAIN/LAUNCHER query limited to `pkg` resolves to this entry, with component `pkg +
        // ".Main"` (for example com.example.chat.Main). This is what makes the app count as
        // launchable.
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
    }

    /**
     * Pops the next service started on the application, or returns null if none was started.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private VoicePackDetailItem favouriteVoice() {
        // 1001 is the voice id that later assertions expect in the download path, the service
        // extras and the count request.
        VoicePackDetailItem voice = new VoicePackDetailItem(1, 1001, "你好呀", server.file("a.wav"), true, 3);
        FavoriteStorage.addDetailFavorite(voice);
        return voice;
    }

    @Test
    public void favouritePackagesOpenTheirDetail() {
        // Anchor id 101 must reappear as "id":101 in the JSON extra passed to the detail screen.
        VoicePackAnchorItem anchor = new VoicePackAnchorItem();
        anchor.id = 101;
        anchor.title = "萝莉音";
        FavoriteStorage.addAnchorFavorite(anchor);
        favouriteVoice();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // A layout pass creates the list and grid children that are read below.
        layout(activity.getWindow().getDecorView());
        assertEquals("收藏的语音（1）", ((TextView) activity.findViewById(R.id.tv_favorite_detail_size)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.lv_favorite_package);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tapping the first grid item opens the anchor's detail, with the anchor serialised into
        // the "item" extra.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(IxmeLinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("item").contains("\"id\":101"));
        // The favourite-voice row opens the list of favourited voices.
        activity.findViewById(R.id.rl_favorite_voice).performClick();
        assertEquals(PackageVoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteVoicesPlayUnfavouriteAndSend() {
        favouriteVoice();
        PackageVoiceActivity activity = Robolectric.buildActivity(PackageVoiceActivity.class).setup().get();
        layout(activity.getWindow().getDecorView());
        View row = ((ListView) activity.findViewById(R.id.lv_package_voice)).getChildAt(0);
        assertEquals("你好呀", ((TextView) row.findViewById(R.id.tv_package_voice_title)).getText().toString());

        String path = AudioFileManager.getDownloadFilePath(1001);
        // The download path for voice 1001 gets media info up front so the fake player can take it
        // once the file is there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.ib_play).performClick();
        // Playing fetches the voice from the server, so the test waits until the file exists at
        // the download path.
        VoicePackServer.waitFor(() -> new File(path).exists());

        row.findViewById(R.id.ib_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareVoiceDialog);
        layout(dialog.getWindow().getDecorView());
        RecyclerView apps = dialog.findViewById(R.id.rv_share_apps_list);
        // The icon at position 1 starts AutoSendService with the downloaded path and voice id and
        // stores the target package for it.
        apps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_image_rec).performClick();
        Intent service = nextService();
        assertEquals(AutoSendService.class.getName(), service.getComponent().getClassName());
        assertEquals(path, service.getStringExtra("filepath"));
        assertEquals(1001, service.getIntExtra("voiceId", 0));
        assertEquals("com.tencent.mm", ShareAppUtil.getTargetPackage());

        // Toggling the favourite on the row removes the only stored favourite voice.
        row.findViewById(R.id.ib_favorite).performClick();
        assertTrue(FavoriteStorage.getFavoriteDetails().isEmpty());
    }

    @Test
    public void shareTargetSlotsAreAddedLimitedAndRemoved() {
        install("com.example.chat", "Chat");
        favouriteVoice();
        PackageVoiceActivity activity = Robolectric.buildActivity(PackageVoiceActivity.class).setup().get();
        // Before any change there are three slots.
        assertEquals(3, PrefsUtil.getInt(APPLIST, "appsum", 0));
        layout(activity.getWindow().getDecorView());
        ((ListView) activity.findViewById(R.id.lv_package_voice)).getChildAt(0).findViewById(R.id.ib_send).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        layout(share.getWindow().getDecorView());
        RecyclerView apps = share.findViewById(R.id.rv_share_apps_list);
        // Position 2 holds slot app3, the "more" entry at this point, and tapping it opens the
        // picker dialog.
        apps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_image_rec).performClick();

        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick instanceof ShareDialog);
        layout(pick.getWindow().getDecorView());
        ListView installed = pick.findViewById(R.id.lv_share_pick);
        // Picking the first installed app stores it in app3 and moves "more" to app4, so the count
        // goes from 3 to 4.
        shadowOf(installed).performItemClick(0);
        assertEquals(4, PrefsUtil.getInt(APPLIST, "appsum", 0));
        assertEquals("com.example.chat", PrefsUtil.getString(APPLIST, "app3", ""));
        assertEquals("more", PrefsUtil.getString(APPLIST, "app4", ""));

        // A new layout pass binds the updated four-slot list before position 3 is tapped.
        layout(share.getWindow().getDecorView());
        apps.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.icon_image_rec).performClick();
        // Tapping "more" at position 3 with four slots shows the limit toast instead of the
        // picker.
        assertEquals(activity.getString(R.string.toast_add_limit_tips), ShadowToast.getTextOfLatestToast());

        // A long press on position 2 removes the added app: `appsum` drops back to 3 and "more"
        // returns to app3.
        apps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_image_rec).performLongClick();
        assertEquals(3, PrefsUtil.getInt(APPLIST, "appsum", 0));
        assertEquals("more", PrefsUtil.getString(APPLIST, "app3", ""));
    }

    @Test
    public void shareAppDialogSendsAFileOrPicksAnotherApp() {
        install("com.example.chat", "Chat");
        Activity host = Robolectric.buildActivity(PackageVoiceActivity.class).setup().get();
        // The path is only passed through to the service extra; the test does not need a file
        // there.
        new ShareAppDialog(host, "/data/voice.wav").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        layout(dialog.getWindow().getDecorView());
        // The dialog's first page is read through its `pageViews` field, and its adapter rows are
        // built directly with `getView`.
        GridView page = (GridView) ((ShareAppDialog) dialog).pageViews.get(0);
        // With no extra selected apps, the first page holds three entries.
        assertEquals(3, page.getAdapter().getCount());
        // Entry 0 starts the send service for the file and stores that entry's target package.
        page.getAdapter().getView(0, null, page).performClick();
        Intent service = nextService();
        assertEquals("/data/voice.wav", service.getStringExtra("filepath"));
        assertEquals("com.tencent.mobileqq", ShareAppUtil.getTargetPackage());

        new ShareAppDialog(host, "/data/voice.wav").show();
        dialog = ShadowDialog.getLatestDialog();
        layout(dialog.getWindow().getDecorView());
        page = (GridView) ((ShareAppDialog) dialog).pageViews.get(0);
        // Entry 2 opens the application list through the application context, so the started
        // intent is read from the application.
        page.getAdapter().getView(2, null, page).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplicationListActivity.class.getName(), more.getComponent().getClassName());
        ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class, more).setup().get();
        ListView apps = list.findViewById(R.id.lv_application_list);
        // Scans every row and clicks the one labelled "Chat", which adds its package to the
        // selected apps.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("Chat".equals(((app.core.module.share.AppInfoItem) apps.getAdapter().getItem(i)).getName())) {
                shadowOf(apps).performItemClick(i);
            }
        }
        assertTrue(SelectedAppManager.contains("com.example.chat"));
        list.onBackPressed();
        // After going back, the latest dialog shows a fourth entry for the newly selected app.
        dialog = ShadowDialog.getLatestDialog();
        layout(dialog.getWindow().getDecorView());
        page = (GridView) ((ShareAppDialog) dialog).pageViews.get(0);
        assertEquals(4, page.getAdapter().getCount());
    }

    @Test
    public void shareAppDialogLeavesOutAnUninstalledApp() {
        install("com.example.chat", "Chat");
        // One selected package is never installed, while the other is installed above.
        SelectedAppManager.add(new app.core.module.share.AppInfoItem("com.example.gone", "Gone", null));
        SelectedAppManager.add(new app.core.module.share.AppInfoItem("com.example.chat", "Chat", null));
        Activity host = Robolectric.buildActivity(PackageVoiceActivity.class).setup().get();
        new ShareAppDialog(host, "/data/voice.wav").show();
        ShareAppDialog dialog = (ShareAppDialog) ShadowDialog.getLatestDialog();
        // One page holding four entries means only the installed pick joined the three fixed ones.
        assertEquals(1, dialog.pager.getAdapter().getCount());
        assertEquals(4, ((GridView) dialog.pageViews.get(0)).getAdapter().getCount());
    }

    @Test
    public void autoSendOpensTheTargetPlaysTheVoiceAndCountsIt() {
        install("com.example.chat", "Chat");
        ShareAppUtil.setTargetPackage("com.example.chat");
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.wav").getPath();
        // 500 ms of media info lets the fake player accept the file path, even though no file
        // exists there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoSendService.class)
                .putExtra("filepath", path).putExtra("voiceId", 1001);
        // `startCommand(0, 1)` delivers the intent with flags 0 and start id 1, as a normal
        // service start would.
        Robolectric.buildService(AutoSendService.class, intent).create().startCommand(0, 1);
        // Two virtual seconds let the service's posted steps run before the launched activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.chat", launched.getComponent().getPackageName());
        // Waits in real time until the server has recorded a request to api/voice_count, whose
        // text must include voice id 1001.
        VoicePackServer.waitFor(() -> server.request("api/voice_count") != null);
        assertTrue(server.request("api/voice_count").contains("1001"));
    }
}
