/*
 * Each test gets a fresh MockWebServer whose dispatcher answers /api/user_info with a MODE_FREE
 * user and any other path with a config body. Both bodies sit inside an envelope with error 0. The
 * static `NetWork.baseUrl` points at that server for the test and is cleared afterwards.
 * `nextStarted` advances virtual time and sleeps real time until the screen under test starts
 * another activity or about 30 s of virtual time have passed. The four tests cover first-launch
 * consent, offline start, the VIP splash-ad screen, and finishing the splash early.
 */
package com.mivivel.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jyvoice.elite.R;
import com.mivivel.business.main.MainActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.common.view.dialog.PolicyDialog;
import app.core.dialog.AgreementDialog;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The launch as the launcher starts it: splash, consent dialogs, user info and config, routing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * A new server per test keeps request counts and the `takeRequest` queue from carrying over
     * between tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths are matched exactly, so /api/config and anything else fall through to the
                // config body.
                String data = request.getPath().equals("/api/user_info")
                        ? "{\"token\":\"t1\",\"userId\":\"10001\",\"vipMode\":\"MODE_FREE\"}"
                        : "{\"adChannel\":\"1\",\"afterRecharge\":\"1\",\"vip\":false,\"fullScreenAdEnabled\":false}";
                return new MockResponse().setBody("{\"error\":0,\"message\":\"\",\"data\":" + data + "}");
            }
        });
        server.start();
        // `baseUrl` is static and shared, so it is cleared in tearDown; otherwise later tests
        // would target a server that has been shut down.
        NetWork.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    /**
     * Each of up to 300 rounds advances the main looper by 100 ms of virtual time and then sleeps
     * 10 ms so network threads can progress. It returns the first started intent, or null after
     * the last round, which lets callers assert that nothing was started.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void firstLaunchAsksAgreementThenPolicyThenRoutesToSplashAd() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three virtual seconds let the splash reach the point where it shows the agreement
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        // Both consent dialogs use the same accept-button id; accepting the first must store the
        // agreed flag.
        agreement.findViewById(R.id.tv_consent_accept).performClick();
        assertTrue(PrefsUtil.isAgreed());

        // The latest dialog is now the policy dialog, which appears only after the agreement is
        // accepted.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PolicyDialog);
        policy.findViewById(R.id.tv_consent_accept).performClick();

        Intent next = nextStarted(splash);
        assertEquals(SplashPollAdActivity.class.getName(), next.getComponent().getClassName());
        // The FIRST extra defaults to false here, so only a true value from the splash passes.
        assertTrue(next.getBooleanExtra("FIRST", false));
        // `takeRequest` returns requests in arrival order, so the user info must be fetched before
        // the config.
        assertEquals("/api/user_info", server.takeRequest().getPath());
        assertEquals("/api/config", server.takeRequest().getPath());
        // the config's ad channel is kept for the ad rotation
        assertEquals("1", PrefsUtil.getString("ad", "at", null));
    }

    @Test
    public void offlineShowsToastAndGoesStraightToMain() throws Exception {
        // Marking consent as already given skips both dialogs.
        PrefsUtil.setAgreed(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the splash should skip every request.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(splash.getString(R.string.toast_no_net_show_tips), ShadowToast.getTextOfLatestToast());
        // A count of 0 confirms that no user-info or config request was sent while offline.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void vipSplashAdRoutesOnceThoughItsFallbackTimerRuns() throws Exception {
        // Sets the VIP due time to one day (86,400,000 ms) ahead of now, so the user counts as an
        // active VIP.
        long due = System.currentTimeMillis() + 86400000L;
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t1\",\"vip\":true,\"vipDueTime\":" + due + "}");
        // Stores ad channel "1" as the config would have, which makes the ad screen start its
        // fallback timer.
        PrefsUtil.putString("ad", "at", "1");

        Activity ad = Robolectric.buildActivity(SplashPollAdActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
        // the 7 s timer started for the ad channel would close the screen a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Eight virtual seconds cover the 7 s timer, and a null result shows it did not route a
        // second time.
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void backDuringTheSplashAnimationStopsTheStart() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back finishes the splash (the launcher's root is only moved back from Android 12 on)
        splash.finish();
        // A finished splash starts nothing for the whole polling window and shows no dialog.
        assertNull(nextStarted(splash));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
