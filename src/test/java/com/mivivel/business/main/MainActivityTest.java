/*
 * Tests MainActivity's bottom tabs and its update check against a MockWebServer. The dispatcher
 * answers only /api/check_update, records its body and returns a new version with a store address,
 * while any other path gets a 500. NetWork.baseUrl points at the server during each test and is
 * cleared afterwards. Both tests poll the main looper, sleeping between rounds, for results that
 * do not arrive within a single idle.
 */
package com.mivivel.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import com.jyvoice.elite.R;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialog.OpenLinkDialog;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The main screen: its four tabs and the update check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MockWebServer server;
    private String updateBody;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other path fails with 500, so only the update call gets a usable answer.
                if (!request.getPath().equals("/api/check_update")) return new MockResponse().setResponseCode(500);
                // Kept so the test can check what the app sent.
                updateBody = request.getBody().readUtf8();
                return new MockResponse().setBody("{\"error\":0,\"message\":\"修复问题\",\"data\":{\"version\":\"1.1\","
                        + "\"title\":\"发现新版本\",\"storeUrl\":\"market://details?id=com.jyvoice.elite\"}}");
            }
        });
        server.start();
        // Routes the app's requests to the mock server's root.
        NetWork.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so later tests do not reach this stopped server.
        NetWork.baseUrl = null;
        server.shutdown();
    }

    private static int color(MainActivity main, int id) {
        // The current text colour of a tab label, through which selection is checked.
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchByTabAndBySwipe() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // the selected tab's icon comes through Fresco from the drawable id MainActivity spells in digits
        SimpleDraweeView homeIcon = main.findViewById(R.id.sdv_home_icon);
        // Up to 300 rounds of 10 ms real sleep plus 50 ms of looper time, about 3 s real and 15 s
        // simulated, for Fresco to set the icon.
        for (int i = 0; i < 300 && !homeIcon.getHierarchy().hasImage(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(homeIcon.getHierarchy().hasImage());

        main.findViewById(R.id.ll_package_tab).performClick();
        assertEquals(MainActivity.PAGE_VOICE_PACKAGE, pager.getCurrentItem());
        // The selected label is #101533 and the others are #9FA1AC.
        assertEquals(Color.parseColor("#101533"), color(main, R.id.tv_package_text));
        assertEquals(Color.parseColor("#9FA1AC"), color(main, R.id.tv_home_text));

        // a swipe moves the pager only; the bottom bar must follow
        pager.setCurrentItem(MainActivity.PAGE_MINE);
        // Idling delivers the page change, after which the mine label takes the selected colour.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#101533"), color(main, R.id.tv_mine_text));
        assertEquals(Color.parseColor("#9FA1AC"), color(main, R.id.tv_package_text));
    }

    @Test
    public void updateCheckOpensTheStoreDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = null;
        // The same polling as above, ending once the latest dialog is an OpenLinkDialog.
        for (int i = 0; i < 300 && !(dialog instanceof OpenLinkDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof OpenLinkDialog);
        // The update request sent type 4, and the dialog shows the title and message from the
        // answer.
        assertEquals("{\"type\":4}", updateBody);
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
    }
}
