/*
 * Exercises the real-time launcher grid on the home screen and on RealChangeVoiceActivity. setUp
 * installs one device app at version 8.0.1, gives it a launcher activity and installs it into
 * VirtualCore, so each grid holds a header, that app and an add tile. Opening an app tile needs
 * VIP. With VIP, the tile sends a blacklist request naming the package and version, and the level
 * in the answer decides whether LoadingActivity starts at once, after the dialog's yes, or not at
 * all.
 */
package com.mivivel.business.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.c.core.VirtualCore;
import com.jyvoice.elite.R;
import com.mivivel.business.floatwindow.FloatTestSupport;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.core.user.UserInfoManager;

import static com.mivivel.business.floatwindow.FloatTestSupport.item;
import static com.mivivel.business.floatwindow.FloatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The real-time launchers (job 4), on home and on its own page: tiles, the VIP gate, the add tile, the blacklist check. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeLauncherTest {
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private FloatTestSupport server;

    @Before
    public void setUp() throws Exception {
        server = new FloatTestSupport();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        LauncherPagesTest.installDeviceApp(PKG, "Beta Chat", "8.0.1");
        // A MAIN/LAUNCHER entry for the package, so its launch query resolves to PKG.MainActivity,
        // which LoadingActivity later starts.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = PKG;
        main.activityInfo.name = PKG + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), main);
        // Adds the app to the virtual space, which the grids list.
        VirtualCore.get().installPackage(PKG, null);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Taps the app tile (after the 10dp header) and answers the blacklist check with level. */
    private Dialog openApp(Activity launcher, int level) {
        // Sets the blacklist answer before the tap; ShadowDialog.reset drops older dialogs, so
        // getLatestDialog can only return one shown by this tap.
        server.data.put("api/blacklist", "{\"level\":" + level + ",\"content\":\"慎用\"}");
        ShadowDialog.reset();
        item((RecyclerView) launcher.findViewById(R.id.rl_launcher), 1).performClick();
        // Level 0 leads straight to an activity start and other levels to a dialog, so the wait
        // condition differs; at level 0 the returned dialog goes unused.
        waitFor(() -> level == 0 ? shadowOf(launcher).peekNextStartedActivity() != null : ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeLauncherListsTheAppsInTheSpaceAndOneJustAdded() throws Exception {
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t1\"}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView tiles = main.get().findViewById(R.id.rl_launcher);
        // Polls because the tiles load after setup.
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);   // header, the added app, the add tile

        LauncherPagesTest.installDeviceApp("com.example.music", "Alpha Music", "1.0");
        VirtualCore.get().installPackage("com.example.music", null);
        // Pause then resume reloads the grid, and the second app makes 4 tiles.
        main.pause().resume();   // back from the add-app page
        waitFor(() -> tiles.getAdapter().getItemCount() == 4);
    }

    @Test
    public void tilesOpenAppsAfterTheBlacklistCheckBehindTheVipGate() {
        Activity launcher = Robolectric.buildActivity(RealChangeVoiceActivity.class).setup().get();
        RecyclerView tiles = launcher.findViewById(R.id.rl_launcher);
        assertEquals(3, tiles.getAdapter().getItemCount());   // header, the added app, the add tile

        // Without VIP the tile shows the free-VIP dialog and sends no blacklist request.
        item(tiles, 1).performClick();   // no VIP: the free-VIP dialog instead
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad_retry_watch));
        assertEquals(0, server.count("api/blacklist"));

        // VIP that ends one day from now: 86400000 ms = 24 × 60 × 60 × 1000.
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t1\",\"vip\":true,\"vipDueTime\":" + (System.currentTimeMillis() + 86400000L) + "}");
        // Position 2 is the add tile, which starts AddRealAppActivity for a result with request
        // code 5.
        item(tiles, 2).performClick();
        ShadowActivity.IntentForResult add = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AddRealAppActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(5, add.requestCode);
        // Without this, the add page's start would satisfy openApp's level-0 wait before the tile
        // tap.
        shadowOf(launcher).clearNextStartedActivities();

        openApp(launcher, 0);
        // The blacklist request names the package and the version set by installDeviceApp.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api/blacklist ")
                && r.contains("\"apppackagename\":\"" + PKG + "\"") && r.contains("\"appversionname\":\"8.0.1\"")));
        Intent loading = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // LoadingActivity launches the main activity declared in setUp.
        Activity opening = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), shadowOf(opening).getNextStartedActivity().getComponent());

        // Level 1: yes starts nothing.
        openApp(launcher, 1).findViewById(R.id.yes).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Level 2: yes goes on to LoadingActivity.
        openApp(launcher, 2).findViewById(R.id.yes).performClick();
        assertEquals(LoadingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
