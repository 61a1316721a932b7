/*
 * Plays the rewarded video for the stamps draw. It picks the reward ad id from the ad type and
 * allows at most three reloads. It sets the result code on reward verification so StampsActivity
 * runs its check, and finishes when the ad closes. Back is swallowed, so the screen is left only
 * through the ad's close path.
 */
package com.mivivel.business.stamps;

import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;
import app.core.resource.ResourceText;

public class StampsAdActivity extends AdPollActivity {

    private int reloadCount;

    @Override
    public String getAdID() {
        // Ad types 3, 2 and 1 map to their stamps reward string resources; any other type returns
        // null.
        int adType = AccountManager.getInstance().getAdType(isVipShow());
        String adId = null;
        switch (adType) {
            case 3:
                adId = ResourceText.getString(R.string.gdt_reward_stamps);
                break;
            case 2:
                adId = ResourceText.getString(R.string.bd_reward_stamps);
                break;
            case 1:
                adId = ResourceText.getString(R.string.ttad_reward_stamps);
                break;

            default:
                break;
        }
        return adId;
    }
    @Override
    public boolean isVipShow() {
        return true;
    }
    //超过重试次数后不再重新加载广告
    @Override
    public boolean isNeedReloadAd() {
        // Counted the same way as on the splash ad: calls 1 to 3 return true, and later calls
        // return false.
        reloadCount++;
        if (reloadCount > 3){
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }else {
            Log.e("TEST","展示");
            return true;
        }
    }

    @Override
    public void onRewardVerify() {//激励视频广告回调
        // The result is set here and delivered when onShowAdClose calls finish.
        setResult(StampsActivity.AD_REWARD_RESULT_CODE);
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // The event id is the position id plus "005", that is "3010005".
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    public void onShowAdClose() { //广告关闭
        AccountManager.getInstance().resetAdRetry(isVipShow());
        finish();
    }

    /**
     * Left empty so Back cannot close the screen before the ad ends.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public String getDescription() {
        return "点券板块抽奖";
    }

    @Override
    public String getPositionId() {
        return "3010";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isBackground is set false after super.onDestroy, and onStop below does the same after
        // super.onStop.
        isBackground = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        isBackground = false;
    }
}
