/*
 * Rewarded-video screen for unlocking a voice package that picks an ad slot from the ad type
 * AccountManager reports for the VIP flow. It records in isRewrd whether the reward callback
 * fired. On close it returns the success or fail code defined by VoicePackAnchorFragment. Failed
 * shows are tracked and retried by calling showAd again, and BaseActivity.isBackground is cleared
 * on stop and destroy.
 */
package com.mivivel.business.voicepackage.anchor;

import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;
import app.core.resource.ResourceText;

/**
 * description ：需要点击解锁后，观看激励视频
 */
public class VideoLanguageUnlockActivity extends AdPollActivity {
    private int reloadCount;
    /**
     * Set only by onRewardVerify and read when the ad closes; it starts false, so closing before
     * the reward reports the fail code.
     */
    private boolean isRewrd = false;

    @Override
    public String getAdID() {
        int typeCode = AccountManager.getInstance().getAdType(isVipShow());
        String adSlotID = null;
        // Only codes 2 and 3 have slots here; code 1 or any other code yields a null slot ID.
        switch (typeCode) {
            case 2:
                adSlotID = ResourceText.getString(R.string.bd_reward_language_unlock);
                break;
            case 3:
                adSlotID = ResourceText.getString(R.string.gdt_reward_language_unlock);
                break;
        }
        return adSlotID;
    }

    @Override
    public boolean isVipShow() {
        return true;
    }

    @Override
    public boolean isNeedReloadAd() {
        // Allows three reloads; from the fourth call on it returns false.
        reloadCount++;
        if (reloadCount > 3){
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.isBackground = false;
    }

    @Override
    public void onRewardVerify() {
        isRewrd = true;
    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        if ( isRewrd ){
            setResult(VoicePackAnchorFragment.AD_REWARD_RESULT_SUCCESS_CODE);
        } else {
            setResult(VoicePackAnchorFragment.AD_REWARD_RESULT_FAIL_CODE);
        }
        finish();
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // Tracked under key "3012005", the position ID plus "005".
        EventTracker.track(getPositionId() + "005", getDescription()+"激励视频广告请求失败", "");

        showAd();
    }

    @Override
    public String getDescription() {
        return "通过激励视频解锁的语音包仅维持12小时模块";
    }

    @Override
    public String getPositionId() {
        return "3012";
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }
}
