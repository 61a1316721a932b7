/*
 * Robolectric tests that drive MainActivity's home, voice-package and mine tabs against a
 * FloatTestSupport server, whose replies the tests put into server.data keyed by API path and
 * whose received calls they read back from server.requests. Each test first calls launch, which
 * sets the locally held user and the server's user_info reply and then builds the activity. The
 * tests then click views and check either the next started intent or the latest shown dialog. idle
 * lays out the window at 1080x1920 and drains the main looper, so RecyclerView holders exist and
 * posted work runs. waitFor repeats idle until a condition holds, for results that need real time
 * to arrive.
 */
package com.mivivel.business.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jyvoice.elite.R;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatTestSupport;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.search.SearchVoiceActivity;
import com.mivivel.business.mine.LogoutActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.business.mine.minenews.MineNewsActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.TextToVoiceActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.effects.VoiceEffectsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.user.UserInfoManager;
import app.dialog.FloatPermissionDialog;
import app.dialog.TakeVipSuccessDialog;
import app.dialog.VipDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home, voice-package and mine tabs of the main screen (issue 8, jobs 3 to 5), the daily free-VIP offer. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * A fresh instance for each test, closed in tearDown; tests fill its data map and read its
     * requests list.
     */
    private FloatTestSupport server;
    /**
     * Kept so tests can pause, resume, recreate or destroy the activity; main must be reassigned
     * after recreate because the old instance is gone.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Built anew before every test so replies and recorded requests from one test never reach
        // the next.
        server = new FloatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The user the splash already fetched; the server answers user_info with serverUser. */
    private void launch(String user, String serverUser) {
        // Set before the activity is built so its first reads see this user, including flags such
        // as effectLocked or vipMode.
        UserInfoManager.getInstance().setUserInfo(user);
        // Overwrites any earlier reply for this path; a test that puts a new body later changes
        // only the replies after that point.
        server.data.put("api/user_info", serverUser);
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the first layout and every task posted during start-up run before the test looks
        // for views or dialogs.
        idle();
    }

    /**
     * Robolectric does not lay views out on its own, so without this measure and layout the
     * RecyclerViews bind no holders, findViewHolderForAdapterPosition returns null, and views
     * report zero size.
     */
    private void idle() {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs every task already queued on the paused main looper, including clicks and callbacks
        // posted by other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for at most five seconds, sleeping 10 ms per round and calling idle so that replies
     * posted from other threads get handled and new views get laid out; it fails with "timed out"
     * if the time runs out.
     */
    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a checked exception the tests
                // would have to declare.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Pops the oldest started intent not yet taken, or returns null when none is left; calling it
     * without using the result discards intents from earlier steps.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen) {
        Intent intent = started();
        // A null intent is compared as null, so a missing start fails with the expected class name
        // in the message instead of a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /**
     * Depth-first search in child order that returns the first ImageView whose whole ancestor
     * chain is visible and attached, or null.
     */
    private static View firstImage(View view) {
        if (view instanceof ImageView && view.isShown()) return view;
        // The instanceof check in the loop condition ends the loop at once for leaf views that are
        // not images.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void homeEntriesOpenTheirScreensBehindTheirGates() {
        // The same locked user is used locally and on the server, so the refresh at launch does
        // not unlock the effect tile.
        String user = "{\"token\":\"t\",\"effectLocked\":true}";
        launch(user, user);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        // A user without VIP gets four tiles; after a VIP grant the grid has five (see
        // vipEarnedThroughAdsShowsTheStampsTileOnHome).
        assertEquals(4, grid.getAdapter().getItemCount());
        // Drops any intent started during launch so the checks below see only the clicks.
        started();
        // a locked effect module offers the free VIP instead of the effects screen
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        // No intent was started, so the gate stopped the navigation rather than opening the
        // effects screen as well.
        assertNull(started());
        // Tiles 1 to 3 map to these screens in order; i + 1 skips the effect tile at position 0.
        Class<?>[] screens = {TextToVoiceActivity.class, FloatViewSettingActivity.class, FavoriteActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            assertOpens(screens[i]);
        }
        // Clears effectLocked without relaunching; the click below reads the current user, so tile
        // 0 now opens the effects screen.
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t\"}");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpens(VoiceEffectsActivity.class);

        firstImage(main.findViewById(R.id.home_banner)).performClick();
        assertOpens(UsingTutorialActivity.class);
        EditText search = main.findViewById(R.id.et_search_input);
        search.setText("大叔");
        // The search-action key sends the typed text to the search screen as the SEARCH_CONTENT
        // extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = started();
        assertEquals(SearchVoiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("大叔", intent.getStringExtra("SEARCH_CONTENT"));
    }

    @Test
    public void dailyFreeVipDialogOffersTheAdByATapOnItsButton() {
        // MODE_FREE on both sides makes the VipDialog appear during launch, without any click.
        launch("{\"token\":\"t\",\"vipMode\":\"MODE_FREE\"}", "{\"token\":\"t\",\"vipMode\":\"MODE_FREE\"}");
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // a tap where the button shows, through the dialog's window
        int[] at = new int[2];
        // getLocationInWindow gives the position inside the dialog's own window, the same
        // coordinate space the decor view receives touches in.
        dialog.button2.getLocationInWindow(at);
        // The button's centre, e.g. a button at (100, 800) sized 200x100 gives x = 200, y = 850.
        float x = at[0] + dialog.button2.getWidth() / 2f, y = at[1] + dialog.button2.getHeight() / 2f;
        // The DOWN and UP events go through the root's hit-testing, so a view lying over button2
        // would take the tap; performClick would skip that check.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The click that View posts on ACTION_UP runs only when the looper is drained.
        idle();
        assertOpens(DailyFreeAdActivity.class);
    }

    @Test
    public void vipEarnedThroughAdsShowsTheStampsTileOnHome() {
        // One day ahead: 86400000 ms.
        long due = System.currentTimeMillis() + 86400000L;
        // Locally the user has no VIP, so the grid starts with four tiles; only the server reply
        // grants VIP until due.
        launch("{\"token\":\"t\"}", "{\"token\":\"t\",\"vip\":true,\"vipDueTime\":" + due + "}");
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        assertEquals(4, grid.getAdapter().getItemCount());
        boolean[] done = {false};
        // The callback sets done[0] when the reward request completes.
        app.core.service.ad.AccountManager.getInstance().requestRewardAd(() -> done[0] = true);  // as a reward screen claims it
        // Both the reward callback and the grid growing to five tiles must happen before the test
        // goes on.
        waitFor(() -> done[0] && grid.getAdapter().getItemCount() == 5);
        started();
        // In the five-tile grid the stamps tile is at position 2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpens(StampsActivity.class);
    }

    @Test
    public void voicePackageTabShowsServerCategoriesAsPages() {
        // Two categories, so two tabs are expected; the second title is checked on tab 1.
        server.data.put("api/voice_category", "[{\"id\":1,\"title\":\"热门\"},{\"id\":2,\"title\":\"搞笑\"}]");
        // This one reply answers the package request of every category page.
        server.data.put("api/category_package", "{\"list\":[{\"id\":101,\"title\":\"萝莉音\"}],\"lid\":101}");
        launch("{\"token\":\"t\"}", "{\"token\":\"t\"}");
        main.findViewById(R.id.ll_package_tab).performClick();
        TabLayout tabs = main.findViewById(R.id.package_pager_tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("搞笑", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        ViewPager pages = main.findViewById(R.id.vp_package);
        // Finds the first fragment whose view is a direct child of the ViewPager, i.e. an attached
        // page, and waits until its list holds more than two items; it returns false until such a
        // page exists.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().getParent() == pages) {
                    RecyclerView list = f.getView().findViewById(R.id.lrv_anchor);
                    return list.getAdapter().getItemCount() > 2;
                }
            }
            return false;
        });
        // Request records begin with the path, and this one shows that the first category's id was
        // sent as cid 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api/category_package") && r.contains("\"cid\":1")));
    }

    @Test
    public void mineTabShowsUserAndServerVipAndOpensEntries() {
        // Thirty days ahead: 30 × 24 × 3600 × 1000 = 2592000000 ms; the long literal 30L keeps the
        // product from overflowing int.
        long due = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        String user = "{\"token\":\"t\",\"userId\":\"7\",\"userName\":\"用户7\",\"vip\":true,\"vipDueTime\":" + due + "}";
        launch(user, user);
        // VIP is no dub membership: the mine tab opens the mine page
        main.findViewById(R.id.ll_mine_tab).performClick();
        assertEquals(MainActivity.PAGE_MINE, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        TextView tips = main.findViewById(R.id.tv_mine_vip_tips_text);
        // The tips text is filled in after the server reply, so the test polls for it instead of
        // reading it at once.
        waitFor(() -> tips.getText().toString().contains("年"));
        assertEquals("用户7", ((TextView) main.findViewById(R.id.tv_mine_user_name)).getText().toString());
        // A user who already has VIP gets this button label.
        assertEquals("续费会员", ((TextView) main.findViewById(R.id.tv_vip_btn)).getText().toString());
        started();

        // Parallel arrays: clicking views[i] must open screens[i].
        int[] views = {R.id.tv_mine_news, R.id.tv_vip_btn};
        Class<?>[] screens = {MineNewsActivity.class, PurchaseVipActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertOpens(screens[i]);
        }
        RecyclerView grid = main.findViewById(R.id.rl_mine_other_list);
        // Item 3 of the list opens the web page screen with the feedback URL resource as its "url"
        // extra.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent feedback = started();
        assertEquals(MineProtocalActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(main.getString(R.string.feedback_url), feedback.getStringExtra("url"));
        // Item 8 of the same list opens the logout screen.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertOpens(LogoutActivity.class);
        // turning the float window on without its permissions asks for them first
        main.findViewById(R.id.iv_switch_float_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatPermissionDialog);
    }

    @Test
    public void mineTabLeftBeforeItsVipRefreshRunsDoesNotCrash() {
        launch("{\"token\":\"t\"}", "{\"token\":\"t\"}");
        // set before the tab opens, so every user-info reply of this test grants VIP
        server.data.put("api/user_info", "{\"token\":\"t\",\"vip\":true,\"vipDueTime\":" + (System.currentTimeMillis() + 86400000L) + "}");
        main.findViewById(R.id.ll_mine_tab).performClick();
        idle();
        // A pause and resume while the tab's VIP refresh may still be pending.
        controller.pause().resume();
        TextView tips = main.findViewById(R.id.tv_mine_vip_tips_text);
        waitFor(() -> tips.getText().toString().contains("年"));
        // The activity is destroyed only after the tips were updated once.
        controller.pause().stop().destroy();
        // Runs one second of delayed main-thread tasks after destroy; the test passes if none of
        // them throws against the dead activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void vipGrantShowsItsSuccessDialogOnScreensRecreatedDuringTheAd() {
        launch("{\"token\":\"t\"}", "{\"token\":\"t\"}");
        // recreate destroys the old instance, so main has to point at the new one before any
        // further calls.
        main = controller.recreate().get();
        idle();
        // Delivers request code 1002 with RESULT_OK to the recreated activity, which must then
        // show the success dialog itself.
        main.onActivityResult(1002, Activity.RESULT_OK, null);
        Dialog fromMain = ShadowDialog.getLatestDialog();
        assertTrue(fromMain instanceof TakeVipSuccessDialog);
        main.findViewById(R.id.ll_mine_tab).performClick();
        idle();
        // Finds the MineFragment among the attached fragments and hands it result code 1004, as if
        // its own ad screen had returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) f.onActivityResult(1004, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TakeVipSuccessDialog);
        // The fragment showed its own dialog instead of the dialog already shown by the activity.
        assertNotSame(fromMain, ShadowDialog.getLatestDialog());
    }
}
