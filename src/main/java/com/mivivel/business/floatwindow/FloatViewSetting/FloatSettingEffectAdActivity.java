/*
 * Rewarded-ad screen for the float window effect settings. It gives AdPollActivity the ad
 * position, description and per-network ad id, and decides what happens when an ad fails, closes
 * or asks to reload. On close it either requests another reward ad or returns RESULT_CANCELED and
 * raises the shared AdRetryState.retryCount. The caller reads that counter to choose request code
 * 333 or 334.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.dialog.AdRetryState;
import app.core.resource.ResourceText;
import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;

/**
 * 设置（音效界面）
 */

public class FloatSettingEffectAdActivity extends AdPollActivity {

    /**
     * Counts isNeedReloadAd calls for this instance only, so each new launch of the screen starts
     * again at zero.
     */
    private int reloadCount;

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public String getDescription() {
        return "悬浮窗添加音效板块免费领会员";
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // A failed show is tracked under the position id with "005" appended, then showAd retries
        // at once.
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // Once the shared counter reaches 3 it stops growing, and every later close requests
        // another reward ad instead of returning a result. Below 3, each close sets
        // RESULT_CANCELED and adds one; for example, 2 becomes 3.
        if (AdRetryState.retryCount == 3) {
            AccountManager.getInstance().requestRewardAd(() -> {

            });
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            if (AdRetryState.retryCount < 3) {
                AdRetryState.retryCount += 1;
            }
        }
        finish();
    }

    @Override
    public void onRewardVerify() {

    }

    @Override
    public boolean isNeedReloadAd() {
        // The pre-increment makes the first three calls return true and the fourth and later
        // return false.
        if (++reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
            return true;
        }
    }

    @Override
    public String getPositionId() {
        return "3006";
    }

    @Override
    public String getAdID() {
        // Ad network types 1, 2 and 3 each map to their own string resource; any other type falls
        // through to null.
        switch (AccountManager.getInstance().getAdType(isVipShow())) {
            case 1://头条
                return ResourceText.getString(R.string.ttad_reward_float_effect_set);
            case 2://百度
                return ResourceText.getString(R.string.bd_reward_float_effect_set);
            case 3://广点通
                return ResourceText.getString(R.string.gdt_reward_float_effect_set);
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared background flag is cleared here and again in onDestroy.
        BaseActivity.isBackground = false;
    }

    /**
     * Overridden without calling super, so the back key does not leave the ad screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.isBackground = false;
    }
}
