/*
 * Drives each dialog class inside a Robolectric activity, clicking its buttons by view id and
 * checking which listener call, started activity or started service results, and that the dialog
 * closes. Most tests show a dialog, press the dismissing button, reopen it with show() and then
 * press the confirming one, so a single shared log proves what the first button did or did not do.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.dialog.ConfirmLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity host;
    /**
     * JUnit builds a new test instance per test method, so this log starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh, fully set-up activity per test serves as the window the dialogs attach to.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Throws if the id names no TextView in the dialog's layout.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogReportsEachButtonAndCloses() {
        ConfirmDialog dialog = new ConfirmDialog(host, "标题", "内容", new ConfirmLayout.ConfirmListener() {
            @Override
            public void onClickDone() {
                calls.add("done");
            }

            @Override
            public void onClickCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        assertEquals("标题", text(dialog, R.id.tv_title));
        assertEquals("内容", text(dialog, R.id.tv_message));
        dialog.findViewById(R.id.tv_dialog_favorite_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Reopening the same instance checks that it can be shown again after cancel; the log must
        // hold cancel before done.
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_favorite_done).performClick();
        // ConfirmDialog reports both buttons, unlike the dialogs below, whose listeners only hear
        // the confirming button.
        assertEquals("[cancel, done]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openLinkDialogOpensUrlOnlyFromDone() {
        OpenLinkDialog dialog = new OpenLinkDialog(host, "新版本", "有更新", "http://127.0.0.1:8080/files/app.apk");
        dialog.show();
        dialog.findViewById(R.id.tv_dialog_favorite_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel must start nothing; the shadow returns null when no activity was started.
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        dialog.show();
        dialog.findViewById(R.id.tv_dialog_favorite_done).performClick();
        // Done fires an ACTION_VIEW intent carrying the given link, which the shadow records
        // instead of resolving.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8080/files/app.apk", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteDialogCallsListenerOnlyFromDone() {
        // The listener takes no arguments and only the done button may invoke it.
        DeleteDialog dialog = new DeleteDialog(host, () -> calls.add("delete"));
        dialog.show();
        dialog.findViewById(R.id.tv_mine_voice_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());
        dialog.show();
        dialog.findViewById(R.id.tv_mine_voice_done).performClick();
        assertEquals("[delete]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void terminateDialogShowsMessageAndCallsListenerOnlyFromTerminate() {
        // The third argument is the message shown in the content view.
        TerminateDialog dialog = new TerminateDialog(host, () -> calls.add("terminate"), "停止录音？");
        dialog.show();
        assertEquals("停止录音？", text(dialog, R.id.content));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());
        dialog.show();
        dialog.findViewById(R.id.tv_terminate).performClick();
        assertEquals("[terminate]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tutorialDialogSavesNoticeChoiceAndStartsAutoSend() {
        // The file path must reach the started service unchanged as its filepath extra.
        TutorialDialog dialog = new TutorialDialog(host, true, "com.tencent.mm", "/data/voice.mp3");
        dialog.setOnClickListener(() -> calls.add("confirm"));
        dialog.show();
        // Tapping the no-longer-notice row swaps the check icon; getCreatedFromResId tells which
        // drawable resource it now shows.
        dialog.findViewById(R.id.rl_no_longer_notice).performClick();
        assertEquals(R.drawable.dialog_using_tutorial_selected,
                shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.iv_dialog_selected)).getDrawable()).getCreatedFromResId());
        // Confirm runs the listener, stores the tutorial choice in prefs and starts
        // AutoSendService through the application, which is why the service is read from the
        // MainApplication shadow and not from the host.
        dialog.findViewById(R.id.rcb_dialog_down).performClick();
        assertEquals("[confirm]", calls.toString());
        assertTrue(PrefsUtil.isTutorialShown());
        Intent service = shadowOf(MainApplication.getInstance()).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), service.getComponent().getClassName());
        assertEquals("/data/voice.mp3", service.getStringExtra("filepath"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vipSuccessDialogShowsTheAdThatLoadsAfterItOpens() {
        TakeVipSuccessDialog dialog = new TakeVipSuccessDialog(host);
        dialog.show();
        // Advancing the main looper two seconds lets the content that arrives after opening load;
        // the ad container must then hold exactly one child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.fl_insert_ttad)).getChildCount());
    }
}
