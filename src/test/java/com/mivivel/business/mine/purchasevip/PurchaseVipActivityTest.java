/*
 * Tests the VIP purchase page and VipDialog against a MockWebServer whose Dispatcher answers by
 * request path and logs each call as "path body" into calls. user_info returns a logged-in user
 * without VIP, purchase_vip_items returns two plans and two pay modes, payment_info answers
 * according to the ty field, and every other path gets an empty data string. open builds the page,
 * waits for plans and login, and lays out both lists so their children can be clicked. body and
 * order read back what the page sent.
 */
package com.mivivel.business.mine.purchasevip;

import static com.mivivel.business.mine.minenews.MineScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.jyvoice.elite.wxapi.WXPayEntryActivity;
import com.mivivel.net.NetWork;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.common.account.AccountHelper;
import app.dialog.PayConfirmDialog;
import app.dialog.VipDialog;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A new user (no VIP) on the purchase page, as the server stand-in answers it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVipActivityTest {
    private MockWebServer server;
    /**
     * Copy-on-write because the dispatcher adds calls on the server's thread while the test thread
     * streams over the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Logged before the switch, so calls to every path, known or not, are recorded
                // with their bodies.
                String body = request.getBody().readUtf8();
                calls.add(request.getPath() + " " + body);
                switch (request.getPath()) {
                    case "/api/user_info":
                        return ok("{\"userId\":\"10001\",\"userName\":\"用户10001\",\"token\":\"tok\",\"vip\":false,\"vipDueTime\":0,\"payRetry\":true}");
                    case "/api/purchase_vip_items":
                        return ok("{\"payments\":[\"1\",\"0\"],\"items\":["
                                + "{\"id\":1,\"name\":\"月卡\",\"price\":\"30\",\"unitSymbol\":\"¥\",\"discountDesc\":\"\",\"days\":30},"
                                + "{\"id\":3,\"name\":\"永久会员\",\"price\":\"168\",\"unitSymbol\":\"¥\",\"discountDesc\":\"\",\"days\":36500}]}");
                    case "/api/payment_info":
                        // ty 1 gets a single body string, and any other ty gets the field set that
                        // the WeChat pay request uses.
                        return ok(body.contains("\"ty\":1") ? "{\"body\":\"app_id=2021&out_trade_no=100000001\"}"
                                : "{\"appid\":\"wx5a7f3c2d1e0b9a86\",\"partnerid\":\"1600000001\",\"prepayid\":\"wx100000001\","
                                + "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"S\"}");
                    default:
                        // Unknown paths, such as the error report, succeed with an empty string as
                        // data.
                        return ok("\"\"");
                }
            }
        });
        server.start();
        NetWork.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    /**
     * The same envelope the client reads elsewhere: error 0, message ok, then the data.
     */
    private static MockResponse ok(String data) {
        return new MockResponse().setBody("{\"error\":0,\"message\":\"ok\",\"data\":" + data + "}");
    }

    /** Opened as the mine tab opens it; plans and pay modes come from the server. */
    private ActivityController<PurchaseVipActivity> open() throws Exception {
        ActivityController<PurchaseVipActivity> c = Robolectric.buildActivity(PurchaseVipActivity.class).setup();
        RecyclerView plans = c.get().findViewById(R.id.rv_vip_option);
        // Both must hold: the plan list is filled and user_info has logged the user in.
        await(() -> plans.getAdapter().getItemCount() == 2 && AccountHelper.isLogin());
        RecyclerView modes = c.get().findViewById(R.id.pay_mode);
        assertEquals(2, modes.getAdapter().getItemCount());
        // Lays out both lists so getChildAt returns rows that tests can click.
        plans.measure(0, 0);
        plans.layout(0, 0, 1080, 400);
        modes.measure(0, 0);
        modes.layout(0, 0, 1080, 200);
        return c;
    }

    /** The body of the first call to path, once the page has made it. */
    private String body(String path) throws Exception {
        // Waits until the page made the call, takes the first one logged for the path, and returns
        // the text after the first space, which separates path from body.
        await(() -> calls.stream().anyMatch(s -> s.startsWith(path)));
        String call = calls.stream().filter(s -> s.startsWith(path)).findFirst().get();
        return call.substring(call.indexOf(' ') + 1);
    }

    private JSONObject order() throws Exception {
        return new JSONObject(body("/api/payment_info"));
    }

    @Test
    public void alipayPurchaseOfANewUserEndsUnpaidReportedAndVipOff() throws Exception {
        PurchaseVipActivity page = open().get();
        ((RecyclerView) page.findViewById(R.id.rv_vip_option)).getChildAt(1).performClick();
        assertTrue(((TextView) page.findViewById(R.id.tv_purchase_now)).getText().toString().contains("¥168"));
        page.findViewById(R.id.tv_purchase_now).performClick();
        JSONObject order = order();
        // No pay mode was clicked, so the default mode sends ty 1.
        assertEquals(1, order.getInt("ty"));
        assertEquals(3, order.getInt("id"));
        // the Alipay stand-in answers unpaid; the error goes to the server and a retry is offered
        JSONObject report = new JSONObject(body("/api/pay_error"));
        // The page reports the failed payment on channel 2 with a status other than 9000.
        assertEquals(2, report.getInt("channel"));
        assertFalse("9000".equals(report.getString("status")));
        await(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog);
        assertEquals(page.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the page stays open and VIP stays off.
        assertFalse(page.isFinishing());
        assertFalse(AccountHelper.isVip());
    }

    @Test
    public void weChatResultReachesThePageThroughWXPayEntry() throws Exception {
        ActivityController<PurchaseVipActivity> c = open();
        ((RecyclerView) c.get().findViewById(R.id.pay_mode)).getChildAt(1).performClick();
        c.get().findViewById(R.id.tv_purchase_now).performClick();
        assertEquals(0, order().getInt("ty"));
        // no WeChat app here
        await(() -> c.get().getString(R.string.wechat_is_not_installed).equals(ShadowToast.getTextOfLatestToast()));

        // WeChat's answer: cancelled, so not paid; the page offers a retry and stays
        c.pause();
        payResult(-2);
        c.resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayConfirmDialog);
        assertFalse(c.get().isFinishing());
        // After the retry offer, the stored result code reads 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(c.get()).getInt("wepay_result_code", 0));

        // only test code sets a paid answer: the page closes with the success code
        c.pause();
        payResult(0);
        c.resume();
        assertTrue(c.get().isFinishing());
        // A paid answer closes the page with result code 1001001005; VIP stays off because
        // user_info still answers vip false.
        assertEquals(1001001005, shadowOf(c.get()).getResultCode());
        assertFalse(AccountHelper.isVip());
    }

    private static void payResult(int errCode) {
        // Only created, not resumed: onResp is called directly and the entry screen must finish
        // itself.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void vipDialogLeadsToPurchaseOrToTheAd() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // step is static and read when the dialog is built, so it must be set before each new
        // VipDialog.
        VipDialog.step = 1;
        VipDialog dialog = new VipDialog(host, "2010010", "点击放弃按钮次数");
        // The listener logs "ad" into calls; only the step-2 dialog's button is expected to
        // trigger it.
        dialog.setListener(a -> calls.add("ad"));
        dialog.show();
        dialog.findViewById(R.id.rl_dialog_button1).performClick();
        assertEquals(PurchaseVipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // after one video: the step text counts it and button 1 leads to the next video
        VipDialog.step = 2;
        dialog = new VipDialog(host, "2010010", "点击放弃按钮次数");
        dialog.setListener(a -> calls.add("ad"));
        dialog.show();
        // At step 2 the step text is the format string filled with 1.
        assertEquals(String.format(host.getString(R.string.dialog_need_vip_to_get), 1),
                ((TextView) dialog.findViewById(R.id.tv_step_text)).getText().toString());
        dialog.findViewById(R.id.rl_dialog_button1).performClick();
        assertTrue(calls.contains("ad"));
        assertFalse(dialog.isShowing());
    }
}
