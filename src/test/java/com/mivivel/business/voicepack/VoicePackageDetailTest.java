/*
 * Opens IxmeLinDetailActivity for package 101 against a VoicePackServer serving two voices, and
 * checks paging, playback, favourites, likes, sending and the infringement report. setUp waits
 * until the list shows both voices with its header and footer and lays the window out, because
 * view holders are only found after layout. The static helpers layout, footer, showsNoMore,
 * pullToRefresh and loadMore drive a list by touch and are shared with VoicePackageBrowseTest.
 * Voices download from the server's files/ path, and ShadowMediaPlayer is told about a download
 * path before its play button is clicked.
 */
package com.mivivel.business.voicepack;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.business.ixrilio.detail.IxriLioInfringeActivity;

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

import app.core.util.PrefsUtil;
import app.dialog.ShareVoiceDialog;
import app.dialog.TipDialog;
import app.voicepack.favorite.FavoriteStorage;
import core.app.util.ShareAppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Package detail (job 2): voices page by page, play, favourites, like, send, infringement report. */
@RunWith(RobolectricTestRunner.class)
public class VoicePackageDetailTest {
    private VoicePackServer server;
    private IxmeLinDetailActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new VoicePackServer();
        // Voice 1001 lasts 75 seconds and 1002 lasts 5; both urls point at files the server
        // serves.
        server.data.put("api/package", "{\"list\":[{\"id\":1001,\"title\":\"你好呀\",\"url\":\"" + server.file("a.wav")
                + "\",\"playTime\":75},{\"id\":1002,\"title\":\"晚安\",\"url\":\"" + server.file("b.wav") + "\",\"playTime\":5}],\"lid\":1002}");
        // "live":0 is the not-yet-liked status the screen loads at start.
        server.data.put("api/package_appreciate_status", "{\"live\":0}");
        // opened the way the category page opens it: the package as JSON under "item"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxmeLinDetailActivity.class)
                .putExtra("item", "{\"id\":101,\"title\":\"萝莉音\",\"packageAuthor\":\"小鱼\",\"packageCount\":2,\"isUnlocked\":true}");
        activity = Robolectric.buildActivity(IxmeLinDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.lrv_detail);
        // 4 rows = the two voices plus header and footer.
        VoicePackServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(activity.getWindow().getDecorView());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Measures exactly 1080 by 1920 and lays out, so a RecyclerView binds its rows; before that
     * findViewHolderForAdapterPosition returns null.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private View row(int index) {
        // Adds 1 to skip the header, so row(0) is adapter position 1.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** The hint under a laid-out list (loading / no more). */
    static TextView footer(RecyclerView list) {
        // The last adapter position is the footer row, whose first child carries the hint text.
        return (TextView) ((ViewGroup) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView).getChildAt(0);
    }

    static boolean showsNoMore(RecyclerView list) {
        TextView footer = footer(list);
        // The footer counts as the end only when visible and showing no_more_tips.
        return footer.getVisibility() == View.VISIBLE && footer.getText().toString().equals(list.getContext().getString(R.string.no_more_tips));
    }

    /** Drags the list from fromY to toY and waits, laying it out, while its header or footer shows it busy. */
    private static void drag(RecyclerView list, float fromY, float toY) {
        String loading = list.getContext().getString(R.string.loading_tips);
        // Down, move and up at x 100 make one drag; the move and up carry an event time of 5000
        // ms.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_MOVE, 100, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 100, toY, 0));
        // Lays out again on each poll so new rows bind; done once the header is gone and the
        // footer no longer reads loading_tips.
        VoicePackServer.waitFor(() -> {
            layout(list.getRootView());
            View header = ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
            return header.getVisibility() == View.GONE && !footer(list).getText().toString().equals(loading);
        });
    }

    /** Pulls the list down from its top. */
    static void pullToRefresh(RecyclerView list) {
        // Goes to the top first so the downward drag of 400 pixels pulls the header.
        list.scrollToPosition(0);
        layout(list.getRootView());
        drag(list, 100, 500);
    }

    /** Swipes up at the list's end. */
    static void loadMore(RecyclerView list) {
        // Goes to the footer row first so the upward drag of 400 pixels pulls at the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list.getRootView());
        drag(list, 500, 100);
    }

    @Test
    public void listsVoicesAndPlaysADownloadedVoice() {
        // The package request carries the id from the "item" extra as cid.
        assertTrue(server.request("api/package").contains("\"cid\":101"));
        assertEquals("萝莉音", ((TextView) activity.findViewById(R.id.tv_voice_pack_name)).getText().toString());
        assertEquals("你好呀", ((TextView) row(0).findViewById(R.id.tv_package_voice_title)).getText().toString());
        // playTime 75 seconds is shown as 1:15.
        assertTrue(((TextView) row(0).findViewById(R.id.tv_package_voice_duration)).getText().toString().endsWith("1:15"));

        String path = AudioFileManager.getDownloadFilePath(1001);
        // A 1000 ms entry for the download path lets the shadow player prepare the file the click
        // downloads from a.wav.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(0).findViewById(R.id.ib_play).performClick();
        VoicePackServer.waitFor(() -> new File(path).exists());
        layout(list);
        ImageView play = row(0).findViewById(R.id.ib_play);
        // After download and start, the play button shows the stop drawable.
        assertEquals(R.drawable.ic_voice_package_detail_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesVoiceAndPackageAndLikesThePackage() {
        row(1).findViewById(R.id.ib_favorite).performClick();
        // row(1) is voice 1002.
        assertEquals(1002, FavoriteStorage.getFavoriteDetails().get(0).id);

        TextView favorite = activity.findViewById(R.id.tv_favorite);
        favorite.performClick();
        assertEquals(101, FavoriteStorage.getFavoriteAnchors().get(0).id);
        assertEquals(activity.getString(R.string.favorite_status_yes), favorite.getText().toString());

        // The next status reply says liked, so after the click the icon turns to the highlight
        // drawable.
        server.data.put("api/package_appreciate_status", "{\"live\":1}");
        TextView like = activity.findViewById(R.id.tv_appreciate);
        like.performClick();
        VoicePackServer.waitFor(() -> shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId()
                == R.drawable.ic_voice_package_detail_appreciate_hightlight);
        // The like request carries the package id as event_data.
        assertTrue(server.request("api/package_appreciate").contains("\"event_data\":101"));
    }

    @Test
    public void sendsAVoiceToTheChosenApp() {
        PrefsUtil.saveNoLongerNotice(true);
        row(0).findViewById(R.id.ib_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareVoiceDialog);
        layout(dialog.getWindow().getDecorView());
        RecyclerView apps = dialog.findViewById(R.id.rv_share_apps_list);
        // Picks the first app in the share dialog's list.
        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image_rec).performClick();

        // The service can start after the click returns, so the test waits for it.
        VoicePackServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), service.getComponent().getClassName());
        assertEquals(AudioFileManager.getDownloadFilePath(1001), service.getStringExtra("filepath"));
        assertEquals(1001, service.getIntExtra("voiceId", 0));
        // The first app listed is the one with package name com.tencent.mobileqq.
        assertEquals("com.tencent.mobileqq", ShareAppUtil.getTargetPackage());
        assertEquals(activity.getString(R.string.toast_louder_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheFirstPageAndLoadsOnAfterIt() {
        // Later pages get voices 1003 and 1004, which have no playTime.
        server.data.put("api/package@more", "{\"list\":[{\"id\":1003,\"title\":\"早安\",\"url\":\"" + server.file("c.wav")
                + "\"},{\"id\":1004,\"title\":\"再见\",\"url\":\"" + server.file("d.wav") + "\"}],\"lid\":1004}");
        loadMore(list);
        loadMore(list);
        // a voice of the third page plays while the list goes back to the first
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioFileManager.getDownloadFilePath(1003)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // After two loads the rows are 1001, 1002, 1003, 1004, 1003, 1004, so row(4) is 1003.
        row(4).findViewById(R.id.ib_play).performClick();
        pullToRefresh(list);
        // The refresh goes back to the first page's two voices while 1003 still plays.
        assertEquals(4, list.getAdapter().getItemCount());

        loadMore(list);
        pullToRefresh(list);
        loadMore(list);
        // 6 rows = 4 voices: the first page plus one later page.
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse(showsNoMore(list));
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        // The cut reply only reaches the page request with "pi":1.
        server.failures.put("api/package", "cut");
        loadMore(list);
        server.failures.clear();
        loadMore(list);
        // The failed page is requested again with "pi":1.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"pi\":1"));
    }

    @Test
    public void aFailedPageReplyKeepsTheVoices() {
        server.failures.put("api/package", "-1");
        loadMore(list);
        // An error reply leaves the two voices and their header and footer in place.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void detailWithoutAPackageCloses() {
        // Without an "item" extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(IxmeLinDetailActivity.class).setup().get().isFinishing());
    }

    private IxriLioInfringeActivity report(String text) {
        activity.findViewById(R.id.iv_infringe_button).performClick();
        // The report screen is started from the detail activity and built from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        IxriLioInfringeActivity report = Robolectric.buildActivity(IxriLioInfringeActivity.class, next).setup().get();
        ((EditText) report.findViewById(R.id.et_infringe)).setText(text);
        report.findViewById(R.id.rcb_submit_infringe).performClick();
        return report;
    }

    @Test
    public void aFailedInfringementReportIsShown() {
        server.failures.put("api/user_infringe", "cut");
        report("盗用了我的声音");
        // A cut reply to the report shows the toast_net_not_good toast.
        VoicePackServer.waitFor(() -> activity.getString(R.string.toast_net_not_good).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportsInfringementWithTheTypedText() {
        IxriLioInfringeActivity report = report("盗用了我的声音");

        VoicePackServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        // The typed text is sent under "rm".
        assertTrue(server.request("api/user_infringe").contains("\"rm\":\"盗用了我的声音\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm).performClick();
        // Confirming the tip dialog finishes the report screen.
        assertTrue(report.isFinishing());
    }
}
