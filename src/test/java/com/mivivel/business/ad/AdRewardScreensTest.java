/*
 * Drives each reward-ad activity through Robolectric against a local MockWebServer and checks what
 * watching the ad does. Depending on the screen, that is unlocking an effect, raising
 * AdRetryState.retryCount, setting a result code, moving VipDialog.step on, or claiming VIP from
 * the server. setUp points NetWork.baseUrl at the server, logs in a non-VIP user with token t1,
 * and resets the retry count and AccountManager; tearDown puts those static values back so tests
 * do not leak into each other. watch sets the network rotation preference, launches the screen,
 * finds its PlaceholderAd, lets it play and closes it. For a grant, enqueueGrant must queue its
 * two replies before the screen is watched, and assertGranted then checks both requests in order.
 */
package com.mivivel.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.mivivel.business.effects.VoiceEffectsAdActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatSettingEffectAdActivity;
import com.mivivel.business.home.RealTimeAdActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.stamps.StampsAdActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectAdActivity;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorFragment;
import com.mivivel.business.voicepackage.anchor.IxriLioAnchorUnlockedAdActivity;
import com.mivivel.business.voicepackage.anchor.VideoLanguageUnlockActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adstandin.PlaceholderAd;
import app.core.common.account.AccountHelper;
import app.core.service.ad.AccountManager;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;
import app.dialog.AdRetryState;
import app.dialog.VipDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The reward-ad screens, each launched the way its caller launches it, against the ad stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRewardScreensTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so queued replies and recorded requests never carry over from
        // another test.
        server = new MockWebServer();
        server.start();
        // Requests the app builds from NetWork.baseUrl reach this server; tearDown sets it back to
        // null.
        NetWork.baseUrl = server.url("/").toString();
        // A non-VIP user, so AccountHelper.isVip() starts false and only a grant can make it true;
        // "t1" is the token assertGranted expects in the claim header.
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t1\",\"userId\":\"10001\",\"vip\":false}");
        // retryCount is static and the screens add to it, so it is zeroed for assertions such as
        // "equals 1" after a single video.
        AdRetryState.retryCount = 0;
        AccountManager.getInstance().reset();
    }

    @After
    public void tearDown() throws Exception {
        NetWork.baseUrl = null;
        UserInfoManager.getInstance().setUserInfo(null);
        AdRetryState.retryCount = 0;
        // The daily-free test changes the static step, so it is put back to its starting value of
        // 1.
        VipDialog.step = 1;
        server.shutdown();
    }

    /**
     * Polls up to 500 rounds of 10 ms (about 5 s of real time), idling the main looper each round
     * so callbacks posted from network threads run; on timeout it returns quietly and the caller's
     * next assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search of the view tree that returns the first PlaceholderAd found, or null when
     * there is none.
     */
    private static PlaceholderAd findAd(View view) {
        if (view instanceof PlaceholderAd) return (PlaceholderAd) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlaceholderAd ad = findAd(((ViewGroup) view).getChildAt(i));
                if (ad != null) return ad;
            }
        }
        return null;
    }

    /** Network "at" in the rotation; the screen shows its stand-in ad, which plays to its end and is closed. */
    private <T extends Activity> T watch(String network, Class<T> screen, Intent intent) {
        // The "at" key in the "ad" preferences holds the rotation: these tests pass a single
        // network id such as "1" or a comma list such as "1,2,3".
        PrefsUtil.putString("ad", "at", network);
        // setClass retargets the given intent at the screen under test; setup() takes the activity
        // through create, start and resume.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // One second of looper time lets the screen load and attach its ad before it is searched
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlaceholderAd ad = findAd(activity.getWindow().getDecorView());
        assertNotNull("stand-in ad on screen", ad);
        // Fifteen seconds of looper time lets the ad play to its end before it is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The child at index 1 is clicked as the ad's close control.
        ad.getChildAt(1).performClick();
        return activity;
    }

    /** The server grants: reward_vip answered, then the user info it reports. */
    private void enqueueGrant() {
        // vipDueTime is now plus 86,400,000 ms (one day), so the reported user is a VIP whose term
        // has not run out.
        String info = "{\"token\":\"t1\",\"userId\":\"10001\",\"vip\":true,\"vipDueTime\":" + (System.currentTimeMillis() + 86_400_000L) + "}";
        // MockWebServer serves queued replies in order: this first one answers /api/reward_vip and
        // the identical second one answers /api/user_info.
        server.enqueue(new MockResponse().setBody("{\"error\":0,\"message\":\"ok\",\"data\":" + info + "}"));
        server.enqueue(new MockResponse().setBody("{\"error\":0,\"message\":\"ok\",\"data\":" + info + "}"));
    }

    private void assertGranted(Activity activity) throws Exception {
        // Both must hold: the screen has closed and the refreshed user info has made the account
        // VIP.
        waitFor(() -> activity.isFinishing() && AccountHelper.isVip());
        // takeRequest yields requests in arrival order, so the claim must be the first request and
        // must carry the token set in setUp.
        RecordedRequest claim = server.takeRequest();
        assertEquals("/api/reward_vip", claim.getPath());
        assertEquals("t1", claim.getHeader("token"));
        assertEquals("/api/user_info", server.takeRequest().getPath());
        assertTrue(AccountHelper.isVip());
    }

    @Test
    public void voiceEffectsAdUnlocksTheEffectItWasOpenedFor() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "萝莉");
        bundle.putString("positionId", "3008");
        bundle.putString("description", "变声器板块试听音效");
        Activity activity = watch("1", VoiceEffectsAdActivity.class, new Intent().putExtras(bundle));
        // This AccountManager is a different class, named in full, from the imported
        // app.core.service.ad.AccountManager; the title passed in the bundle is what it reports as
        // unlocked.
        assertTrue(core.app.business.account.AccountManager.getInstance().isUnlocked("萝莉"));
        assertTrue(activity.isFinishing());
        // No result is set, so the code stays RESULT_CANCELED; the video only raises the count
        // from 0 to 1.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, AdRetryState.retryCount);
    }

    @Test
    public void realTimeAdCountsTheVideoTowardFreeVip() {
        Activity activity = watch("2", RealTimeAdActivity.class, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, AdRetryState.retryCount);
    }

    @Test
    public void anchorUnlockAdCountsTheVideoTowardFreeVip() {
        // Starting at 2, one more video brings the count to 3 with no claim; the tests below start
        // at 3 and do get a claim.
        AdRetryState.retryCount = 2;
        Activity activity = watch("3", IxriLioAnchorUnlockedAdActivity.class, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals(3, AdRetryState.retryCount);
    }

    @Test
    public void floatEffectAdAfterThreeVideosClaimsFreeVip() throws Exception {
        // With three videos already counted, this video leads to a VIP claim, so the grant replies
        // are queued before watching.
        AdRetryState.retryCount = 3;
        enqueueGrant();
        assertGranted(watch("3", FloatSettingEffectAdActivity.class, new Intent()));
    }

    @Test
    public void synthesizeEffectAdAfterThreeVideosClaimsFreeVip() throws Exception {
        AdRetryState.retryCount = 3;
        enqueueGrant();
        assertGranted(watch("1", SynthesizeEffectAdActivity.class, new Intent()));
    }

    @Test
    public void stampsAdReportsTheRewardToTheStampsPage() {
        Activity activity = watch("2", StampsAdActivity.class, new Intent());
        assertEquals(StampsActivity.AD_REWARD_RESULT_CODE, shadowOf(activity).getResultCode());
    }

    @Test
    public void languageUnlockAdReportsTheUnlockUnderTheServersRotation() throws Exception {
        // the rotation the server stand-in's config names; this screen has no slot for network 1
        String rotation = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().get("adChannel").getAsString();
        // The adChannel value read from the server's config file, relative to the working
        // directory, is used as the rotation string.
        Activity activity = watch(rotation, VideoLanguageUnlockActivity.class, new Intent());
        assertEquals(VoicePackAnchorFragment.AD_REWARD_RESULT_SUCCESS_CODE, shadowOf(activity).getResultCode());
    }

    @Test
    public void dailyFreeAdMovesTheStepOnAndClaimsFreeVipAtStepThree() throws Exception {
        // Step 1 is where the daily-free flow starts; one video moves it to 2.
        VipDialog.step = 1;
        // as the pay-ahead page starts it, which has closed: the main screen comes next
        Intent fromPayAhead = new Intent().putExtra("des", "首页免费领会员").putExtra("pos", "3002").putExtra("free", true);
        // The extras ("des", "pos" and "free" true) match what the pay-ahead page sends.
        Activity activity = watch("1", DailyFreeAdActivity.class, fromPayAhead);
        assertEquals(2, VipDialog.step);
        // Because the page that started it has closed, the screen opens MainActivity next.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // At step 3 the video claims VIP, and the step then goes back to 1.
        VipDialog.step = 3;
        enqueueGrant();
        assertGranted(watch("2", DailyFreeAdActivity.class, new Intent().putExtra("des", "个人中心免费领会员").putExtra("pos", "3007")));
        assertEquals(1, VipDialog.step);
    }

    @Test
    public void failedLoadsGiveUpWithoutCounting() {
        // All three networks are in the rotation, so the screen tries each before giving up.
        PrefsUtil.putString("ad", "at", "1,2,3");
        // With no active network, every load in the rotation fails.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(RealTimeAdActivity.class).setup().get();
        // Five seconds of looper time is enough for each network's load to fail and for the screen
        // to close with a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals("广告加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // A failed load is not counted as a video and does not grant VIP.
        assertEquals(0, AdRetryState.retryCount);
        assertFalse(AccountHelper.isVip());
    }
}
