/*
 * Rewarded-video screen that picks an ad slot from the ad type AccountManager reports for the
 * non-VIP flow. It retries failed shows. On close it either issues a reward request or returns
 * result 0, depending on the shared AdRetryState counter. It reads an "id" extra at creation,
 * ignores the back key, and clears BaseActivity.isBackground when it stops or is destroyed.
 */
package com.mivivel.business.voicepackage.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.core.service.ad.AccountManager;
import app.dialog.AdRetryState;
import app.core.util.EventTracker;
import app.core.resource.ResourceText;

/**
 * description ：免费领取会员的激励视频页
 */
public class IxriLioAnchorUnlockedAdActivity extends AdPollActivity {
    private int anchorId;
    private int reloadCount;

    @Override
    public String getAdID() {
        // Type codes 1, 2 and 3 each map to their own string resource; any other code leaves the
        // slot ID null.
        int typeCode = AccountManager.getInstance().getAdType(isVipShow());
        String adSlotID = null;
        switch (typeCode) {
            case 1:
                adSlotID = ResourceText.getString(R.string.ttad_reward_anchor);
                break;
            case 2:
                adSlotID = ResourceText.getString(R.string.bd_reward_anchor);
                break;
            case 3:
                adSlotID = ResourceText.getString(R.string.gdt_reward_anchor);
                break;
        }
        return adSlotID;
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public boolean isNeedReloadAd() {
        // The counter only grows, so the first three calls allow a reload and every later call
        // returns false, e.g. the fourth call sees 4 > 3.
        reloadCount++;
        if (reloadCount > 3){
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "id" extra, anchorId keeps its default of 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            anchorId = getIntent().getExtras().getInt("id");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.isBackground = false;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRewardVerify() {
    }

    @Override
    public void onShowAdClose() {
        // isVipShow is false here, so this resets the retry state of the non-VIP flow.
        AccountManager.getInstance().resetAdRetry(isVipShow());

        Log.e("TEST", "AdType： " + AccountManager.getInstance().getAdType(isVipShow()));

        // retryCount is shared with AdRetryState. At 3 this claims the free VIP and finishes
        // without setting a result. Below 3 it returns result 0 and counts one more retry, so the
        // count never passes 3.
        if (AdRetryState.retryCount == 3){
            AccountManager.getInstance().requestRewardAd(() -> {

            });
        } else {
            setResult(0, new Intent());

            if (AdRetryState.retryCount < 3){
                AdRetryState.retryCount += 1;
            }
        }

        finish();
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // The event key is the position ID plus "005", giving "3005005".
        EventTracker.track(getPositionId() + "005", getDescription()+"激励视频广告请求", "");
        // Retries by showing the ad again right after the failure is tracked.
        showAd();
    }

    @Override
    public String getDescription() {
        return "语音包效板块免费领会员";
    }

    @Override
    public String getPositionId() {
        return "3005";
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared in both onStop and onDestroy, so it ends up false whichever of the
        // two runs.
        BaseActivity.isBackground = false;
    }
}
