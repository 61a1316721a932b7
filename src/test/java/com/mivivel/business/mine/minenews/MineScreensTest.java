/*
 * Robolectric tests of the mine screens (news, login and logout, web page, consult, cash-out
 * history, help list and VIP success dialog) against a MockWebServer. Before each test
 * NetWork.baseUrl is pointed at a fresh server. Each test queues replies in the order the screen
 * will request them, then checks both the views and the requests the server recorded. reply wraps
 * data in the error/message/data envelope, and await drains the main looper until a condition
 * holds.
 */
package com.mivivel.business.mine.minenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.mine.ConsultActivity;
import com.mivivel.business.mine.LogoutActivity;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.business.tutorial.TutorialActivity;
import com.mivivel.net.NetWork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.core.common.account.AccountHelper;
import app.core.user.UserInfoManager;
import app.dialog.TakeVipSuccessDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    /**
     * Serves queued responses in the order they were enqueued and records each request for
     * takeRequest.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Every client request in the test goes to this server; tearDown sets the field back to
        // null.
        NetWork.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    /** Runs main-thread work until done holds (500 rounds of 10 ms at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void reply(String data) {
        // Each call queues one response, so the number of reply calls must match the number of
        // requests the screens make, in the same order.
        server.enqueue(new MockResponse().setBody("{\"error\":0,\"message\":\"ok\",\"data\":" + data + "}"));
    }

    @Test
    public void messagesListTheServersNews() throws Exception {
        // Two news entries; only the first title is checked, together with the count.
        reply("[{\"title\":\"新语音包上线\",\"content\":\"快去看看\",\"time\":\"2024-06-01\"},{\"title\":\"欢迎\",\"content\":\"你好\",\"time\":\"2024-05-01\"}]");
        MineNewsActivity activity = Robolectric.buildActivity(MineNewsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_news_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Passing 0 as both specs is UNSPECIFIED mode; the layout call then creates child views,
        // so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals("新语音包上线", ((TextView) list.getChildAt(0).findViewById(R.id.tv_news_title)).getText().toString());
        // The first recorded request shows that the list came from the news endpoint.
        assertEquals("/api/mine_news", server.takeRequest().getPath());
        // With data present the empty-state text is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_new_null).getVisibility());
    }

    @Test
    public void messagesShowEmptyStateWhenServerFails() throws Exception {
        // A 500 status drives the failure path: the empty-state text shows and the news scroll
        // view is hidden.
        server.enqueue(new MockResponse().setResponseCode(500));
        MineNewsActivity activity = Robolectric.buildActivity(MineNewsActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.tv_new_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sv_news).getVisibility());
    }

    @Test
    public void loginSignsInThisDeviceAndLogoutEndsItWithAResult() throws Exception {
        // Clearing the user makes the login start signed out.
        UserInfoManager.getInstance().setUserInfo(null);
        reply("{\"userId\":\"10001\",\"userName\":\"用户10001\",\"token\":\"tok1\",\"vip\":false}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself once the sign-in reply was handled.
        await(login::isFinishing);
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/login", request.getPath());
        // The login body is JSON whose deviceId is the same value NetWork.getDeviceId returns.
        assertEquals(NetWork.getDeviceId(), new JSONObject(request.getBody().readUtf8()).getString("deviceId"));
        // The stored user comes from the reply: logged in, vip false.
        assertTrue(AccountHelper.isLogin());
        assertFalse(AccountHelper.isVip());

        // The logout reply carries an empty JSON string as data.
        reply("\"\"");
        ActivityController<LogoutActivity> controller = Robolectric.buildActivity(LogoutActivity.class).setup();
        controller.get().findViewById(R.id.btn_logout_confirm).performClick();
        await(controller.get()::isFinishing);
        RecordedRequest logout = server.takeRequest();
        assertEquals("/api/logout", logout.getPath());
        // The token header carries tok1 from the login reply, showing that login stored it for
        // later requests.
        assertEquals("tok1", logout.getHeader("token"));
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // Confirming sets RESULT_OK with a result intent, while cancelling below leaves the intent
        // null.
        assertNotNull(shadowOf(controller.get()).getResultIntent());
        assertFalse(AccountHelper.isLogin());
    }

    @Test
    public void logoutCancelReturnsNoData() {
        // No reply is queued because cancelling makes no request.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        logout.findViewById(R.id.btn_logout_cancel).performClick();
        assertTrue(logout.isFinishing());
        assertNull(shadowOf(logout).getResultIntent());
    }

    @Test
    public void webPageShowsTitleAndLoadsUrlFromExtras() {
        // The screen reads both extras; url goes to the WebView and title to a text view.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:8080/files/privacy.html").putExtra("title", "隐私政策");
        MineProtocalActivity page = Robolectric.buildActivity(MineProtocalActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wv_protocal);
        assertEquals("http://127.0.0.1:8080/files/privacy.html", shadowOf(web).getLastLoadedUrl());
        // hasText searches the whole window, so the check does not depend on which view holds the
        // title.
        assertTrue(hasText(page.getWindow().getDecorView(), "隐私政策"));
    }

    @Test
    public void consultShowsTheUserIdAndCashOutsListTheServersRecords() throws Exception {
        // The consult screen takes the id from the local user; no reply is queued before it is
        // built.
        UserInfoManager.getInstance().setUserInfo("{\"userId\":\"10002\",\"token\":\"t\"}");
        ConsultActivity consult = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        assertTrue(((TextView) consult.findViewById(R.id.tv_mine_text)).getText().toString().contains("10002"));
        // Queued only after the consult screen exists, so this reply answers the cash-out request
        // alone.
        reply("[{\"time\":\"2024-06-01\",\"amount\":\"10.00\"},{\"time\":\"2024-06-08\",\"amount\":\"5.00\"}]");
        CashOutHistoryActivity cash = Robolectric.buildActivity(CashOutHistoryActivity.class).setup().get();
        TextView text = cash.findViewById(R.id.tv_mine_text);
        await(() -> text.length() > 0);
        // Each record becomes one line built from its time and amount; lines are joined by a
        // newline with none at the end.
        assertEquals("2024-06-01 提现 10.00 元\n2024-06-08 提现 5.00 元", text.getText().toString());
        assertEquals("/api/cash_out_history", server.takeRequest().getPath());
    }

    @Test
    public void helpRowsExpandAndCollapse() {
        TutorialActivity help = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lv_tutorial_list);
        // populateItems makes the ListView create its row views without a real layout pass.
        shadowOf(list).populateItems();
        assertEquals(4, list.getChildCount());
        // The same content view object is checked after each click, so each click on row 1 toggles
        // it in place.
        View content = list.getChildAt(1).findViewById(R.id.ll_item_tutorial_content);
        assertEquals(View.GONE, content.getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals(View.VISIBLE, content.getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void vipSuccessDialogShowsItsInterstitialAd() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TakeVipSuccessDialog dialog = new TakeVipSuccessDialog(host);
        // created before the ad flow, shown after it: the ad has loaded by then
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dialog.show();
        // The second idle lets the work started by show put exactly one ad view into
        // fl_insert_ttad.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ViewGroup ad = dialog.findViewById(R.id.fl_insert_ttad);
        assertEquals(1, ad.getChildCount());
        // The close icon dismisses the dialog.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
