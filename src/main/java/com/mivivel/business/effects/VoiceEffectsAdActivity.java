/*
 * Shows a rewarded video ad for voice effects on top of AdPollActivity. getAdID reads title,
 * positionId and description from the launching intent and picks one of three ad resource strings
 * by the ad type AccountManager reports, or null for any other type. A verified reward is recorded
 * against the title. Closing or failing the ad leads to a retry, a fallback reward request or a
 * cancelled finish.
 */
package com.mivivel.business.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdPollActivity;

import app.core.resource.ResourceText;
import app.core.service.ad.AccountManager;
import app.dialog.AdRetryState;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

public class VoiceEffectsAdActivity extends AdPollActivity {

    private String title;
    private String description;
    private String positionId;

    // 广告重试次数
    private int reloadCount = 0;

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPositionId() {
        return positionId;
    }

    @Override
    public String getAdID() {
        // The three fields are filled only here, so getDescription, getPositionId and
        // onRewardVerify see null until getAdID has run.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }

        switch (AccountManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return ResourceText.getString(R.string.ttad_reward_effect);
            case 2:
                return ResourceText.getString(R.string.bd_reward_effect);
            case 3:
                return ResourceText.getString(R.string.gdt_reward_effect);
            default:
                return null;
        }
    }


    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public boolean isNeedReloadAd() {
        // Pre-increment: the first three calls return true, and the fourth and later return false.
        if (++reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }


    @Override
    public void onRewardVerify() {
        // Fully qualified because this is a different AccountManager from the imported one.
        core.app.business.account.AccountManager.getInstance().setRewardVerified(title, true);
    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // AdRetryState.retryCount is static, so it carries across launches. Closes at counts 0, 1
        // and 2 raise it to 3 and finish; once it is 3, a close with no title requests a reward
        // and finishes from that callback.
        if (AdRetryState.retryCount == 3 && title == null) {
            ToastUtil.showToast(R.string.toast_receiving);
            AccountManager.getInstance().requestRewardAd(this::finishWithResult);
        } else {
            if (AdRetryState.retryCount < 3) {
                AdRetryState.retryCount = AdRetryState.retryCount + 1;
            }
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // The event id is positionId with 005 appended; the ad is then shown again.
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();

    }

    /**
     * Empty body, so the back key does nothing while this screen is open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static background flag is cleared on both stop and destroy.
        BaseActivity.isBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }
}
