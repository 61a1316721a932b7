/*
 * Sets a non-VIP user in MODE_ONLY_VIP and registers fake size and duration data for video.mp4 in
 * the cache directory, so the page's background video can be set up. Tapping start must launch the
 * recharge page for a result and record "start_open" as the open mode. A cancelled result must
 * keep the page open and the user non-VIP. Tapping close must start the main screen with
 * CLEAR_TOP, finish the page and turn the pay-ahead preference off.
 */
package com.mivivel.business.payAhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.jyvoice.elite.R;
import com.mivivel.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.core.common.account.AccountHelper;
import app.core.user.UserInfoManager;
import app.core.util.PrefsUtil;
import support.app.feature.config.PayConfig;

/**
 * The pay-ahead page as the splash routing opens it: the purchase page returns unpaid, the page
 * stays, and closing it goes to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAheadActivityTest {

    @Test
    public void rechargeReturningUnpaidKeepsThePageAndCloseGoesToMain() {
        // The user is stored with `vip` false, which the later `isVip` check relies on.
        UserInfoManager.getInstance().setUserInfo("{\"token\":\"t1\",\"userId\":\"10001\",\"vipMode\":\"MODE_ONLY_VIP\",\"vip\":false}");
        // the media framework's part: the size of the bundled background video
        String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4").getAbsolutePath();
        // Width 360 and height 640 are what the retriever will report for this path.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        // The fake player needs media info registered for a data source before that source can be
        // set. Here the duration is 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // An empty Intent means the page starts with no extras.
        Activity page = Robolectric.buildActivity(PayAheadActivity.class, new Intent()).setup().get();
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.ib_start).performClick();
        // Captures the launched intent together with its request code, so `receiveResult` can
        // reply to the same request.
        ShadowActivity.IntentForResult recharge = shadow.getNextStartedActivityForResult();
        assertEquals(PayAheadRechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals("start_open", PayConfig.getOpenMode());

        // Sends RESULT_CANCELED with no data back through the page's result callback, which is the
        // unpaid return.
        shadow.receiveResult(recharge.intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
        assertFalse(AccountHelper.isVip());

        page.findViewById(R.id.iv_close_ahead_page).performClick();
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the flag by bitmask, so other flags on the intent do not matter.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
        // Closing the page also turns off the stored pay-ahead flag.
        assertFalse(PrefsUtil.isPayAheadEnabled());
    }
}
