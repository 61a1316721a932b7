/*
 * Plays a rewarded ad from the VIP dialog loop on the real-time voice screen, choosing the ad unit
 * by the account's media type. Each close before the limit raises the shared
 * AdRetryState.retryCount and returns RESULT_CANCELED. A failure resets and shows the ad again,
 * and the back key is ignored.
 */
package com.mivivel.business.home;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.core.resource.ResourceText;
import app.dialog.AdRetryState;
import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;

public class RealTimeAdActivity extends AdPollActivity {

    /**
     * Counts isNeedReloadAd calls for this instance only. It starts at 0 for each launch.
     */
    private int reloadCount;

    @Override
    public String getAdID() {
        String adID = null;
        // Types 1, 3 and 2 map to separate reward-ad unit strings. Any other type returns null.
        int mediaType = AccountManager.getInstance().getAdType(isVipShow());
        switch (mediaType) {
            case 1:
                adID = ResourceText.getString(R.string.ttad_reward_realtime);
                break;
            case 3:
                adID = ResourceText.getString(R.string.gdt_reward_realtime);
                break;
            case 2:
                adID = ResourceText.getString(R.string.bd_reward_realtime);
                break;
            default:
                break;
        }
        return adID;
    }

    @Override
    public String getDescription() {
        return "实时变声领会员";
    }

    @Override
    public String getPositionId() {
        return "3011";
    }

    /**
     * Left empty so the back key cannot leave the ad screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean isNeedReloadAd() {
        // Example: calls 1 to 3 return true, and the fourth makes reloadCount 4 > 3, which returns
        // false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on both stop and destroy, so the ad screen never leaves isBackground set.
        BaseActivity.isBackground = false;
    }

    @Override
    public void onRewardVerify() {

    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // Example: closes at retryCount 0, 1 and 2 raise it to 1, 2 and 3 and return
        // RESULT_CANCELED. The close at 3 claims the free VIP and leaves the counter at 3.
        if (AdRetryState.retryCount == 3) {
            AccountManager.getInstance().requestRewardAd(() -> {
            });
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            if (AdRetryState.retryCount < 3) {
                AdRetryState.retryCount++;
            }
        }
        finish();
    }

    @Override
    public void onShowAdFail() {
        // A failed load resets retry state, records an event and immediately requests the ad
        // again.
        AccountManager.getInstance().resetAdRetry(isVipShow());
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }
}
