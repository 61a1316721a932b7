/*
 * Robolectric tests for the mine-voice list, the dub page entries, the works list and the stamps
 * page, run against the device and server that AudioEffectsTest prepares, reusing its waitFor,
 * played and last helpers. setUp asks for user info and waits for a token, so every test starts
 * logged in. The tests create real audio and image files, drive dialogs, popups and activity
 * results, and then check both the views and what the server kept (uploaded works, stamps draws).
 */
package com.mivivel.business.mine.minevoice;

import static com.mivivel.business.audio.AudioEffectsTest.last;
import static com.mivivel.business.audio.AudioEffectsTest.played;
import static com.mivivel.business.audio.AudioEffectsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioEffectsTest;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.PcmWav;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.stamps.StampsAdActivity;
import com.mivivel.net.NetWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.core.common.account.AccountHelper;
import app.dialog.ShareVoiceDialog;

@RunWith(RobolectricTestRunner.class)
public class VoicesWorksStampsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Prepares the device and server shared with the audio tests, including NetWork.baseUrl,
        // which the stamps test parses below.
        AudioEffectsTest.setUpDevice();
        NetWork.requestUserInfo(null);
        // The null callback means only the stored token shows that the user-info request finished.
        waitFor(() -> AccountHelper.getToken() != null);
    }

    @Test
    public void myVoicesPlayUploadShareAndDelete() throws Exception {
        String path = AudioFileManager.getFavoriteFilePath("问候.wav");
        // A WAV of PcmWav.SAMPLE_RATE zero samples, written into the favorites folder that the
        // screen lists.
        PcmWav.write(path, new short[PcmWav.SAMPLE_RATE]);
        MineVoiceActivity a = Robolectric.buildActivity(MineVoiceActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_mine_voice);
        // The row is built straight from the adapter, so no layout pass is needed to reach its
        // views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("问候.wav", ((TextView) row.findViewById(R.id.tv_mine_voice_name)).getText().toString());

        row.findViewById(R.id.iv_mine_voice_play).performClick();
        // Playing adds the path to the shared played record; the wait ends once it is the newest
        // entry.
        waitFor(() -> last(played).equals(path));

        row.findViewById(R.id.tv_mine_voice_upload).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.tv_category).performClick();
        PopupWindow popup = shadowOf(MainApplication.getInstance()).getLatestPopupWindow();
        ListView categories = popup.getContentView().findViewById(R.id.lv_category);
        // Picks the category at position 1 of the popup list; the arguments are the list, the
        // position and the id.
        categories.performItemClick(categories, 1, 1);
        ((EditText) upload.findViewById(R.id.et_name)).setText("早安");
        upload.findViewById(R.id.iv_add_picture).performClick();
        // The add-picture button starts a picker for a result; the test answers it with a 4x4 PNG
        // written to the cache folder.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File png = new File(a.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        upload.findViewById(R.id.ib_upload).performClick();
        // The upload dialog closes only after the server accepted the upload, and then the success
        // toast is shown.
        waitFor(() -> !upload.isShowing());
        assertEquals(a.getString(R.string.toast_upload_success), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.iv_mine_voice_send).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareVoiceDialog);

        row.findViewById(R.id.tv_mine_voice_delete).performClick();
        // Confirming the delete removes the file on disk and the row from the adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mine_voice_done).performClick();
        assertFalse(new File(path).exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Opens a dub entry's screen as the dub page starts it; the text it shows once the server answered. */
    private static String pageText(Activity main, int entry, Class<? extends Activity> screen) throws Exception {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.tv_mine_text);
        waitFor(() -> text.length() > 0);
        return text.getText().toString();
    }

    @Test
    public void dubPageShowsTheServersEarningsAndCashOutsAndOpensWorks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_dub_tab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_dub_entries).getVisibility());
        // A fresh server state has no earnings, so the line shows a total of 0.
        assertEquals("累计配音收益：0 元", pageText(main, R.id.tv_dub_benefit, DubBenefitActivity.class));
        // With no cash-out records the screen shows the empty-history string resource.
        assertEquals(main.getString(R.string.cash_out_history_empty), pageText(main, R.id.tv_dub_cash_out, CashOutHistoryActivity.class));
        main.findViewById(R.id.tv_dub_works).performClick();
        assertEquals(WorksDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void worksListsWhatWasUploaded() throws Exception {
        WorksDetailActivity empty = Robolectric.buildActivity(WorksDetailActivity.class).setup().get();
        // Before any upload the works screen shows its empty-state image.
        waitFor(() -> empty.findViewById(R.id.iv_new_null).getVisibility() == View.VISIBLE);

        boolean[] done = {false};
        // Uploads a work record directly: vn, cn and pn become the file, category and name shown
        // below.
        NetWork.requestWithToken(NetWork.UPLOAD, "{\"vn\":\"a.wav\",\"cn\":\"男声日常\",\"pn\":\"作品一\"}",
                new com.mivivel.common.task.TaskCallback<com.mivivel.base.BaseItem>() {
                    @Override
                    public void onSuccess(com.mivivel.base.BaseItem item) {
                        done[0] = item.getError() == 0;
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
        waitFor(() -> done[0]);
        // A new screen instance is needed because the first one loaded the list before the upload.
        WorksDetailActivity w = Robolectric.buildActivity(WorksDetailActivity.class).setup().get();
        RecyclerView rv = w.findViewById(R.id.rv_works_details_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Raw ints used as measure specs carry mode bits 0, which is UNSPECIFIED, with sizes 1080
        // and 2000.
        rv.measure(1080, 2000);
        rv.layout(0, 0, 1080, 2000);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("作品一", ((TextView) item.findViewById(R.id.tv_works_name)).getText().toString());
        assertEquals("男声日常", ((TextView) item.findViewById(R.id.tv_works_category)).getText().toString());
    }

    @Test
    public void stampsRewardIsCheckedAndThePageTold() throws Exception {
        StampsActivity s = Robolectric.buildActivity(StampsActivity.class).setup().get();
        ViewGroup frame = s.findViewById(R.id.fl_stamps);
        // The WebView sits as the first child of the first child of the stamps frame.
        WebView web = (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        String uid = AccountHelper.getUserId();
        // The page URL carries the user id as uid, and the request sends the token as a Bearer
        // Authorization header.
        assertEquals(NetWork.baseUrl + "files/stamps.html?uid=" + uid, shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer " + AccountHelper.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        ((StampsActivity.StampsJsInterface) shadowOf(web).getJavascriptInterface("android_ad")).goLoadVideoAdvert();
        ShadowActivity.IntentForResult ad = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(StampsAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(StampsActivity.AD_REWARD_REQUEST_CODE, ad.requestCode);
        // Returning AD_REWARD_RESULT_CODE makes the screen check the reward with the server and
        // pass the answer to the page's adCallback.
        shadowOf(s).receiveResult(ad.intent, StampsActivity.AD_REWARD_RESULT_CODE, null);
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("adCallback(\"{\\\"scret\\\":"));

        // the server verified the payload and granted a draw
        int port = Integer.parseInt(NetWork.baseUrl.replaceAll(".*:(\\d+)/", "$1"));
        String state = new String(Files.readAllBytes(AudioEffectsTest.serverState(port).toPath()), "UTF-8");
        // The server's state file records one draw for this user id.
        assertEquals(1, JsonParser.parseString(state).getAsJsonObject().getAsJsonObject("draws").get(uid).getAsInt());
    }
}
