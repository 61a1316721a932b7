/*
 * Shows the rewarded video for the text-to-speech VIP effects. onRewardVerify marks a video as
 * fully watched, and onShowAdClose acts on that mark once the video closes. The shared
 * AdRetryState.retryCount is counted up until a full view at 3 asks the account manager to grant
 * the free VIP.
 */
package com.mivivel.business.synthesize.seteffect;

import android.app.Activity;

import com.jyvoice.elite.R;
import com.mivivel.business.ad.AdPollActivity;

import app.core.service.ad.AccountManager;
import app.core.util.ToastUtil;
import app.dialog.AdRetryState;

/**
 * Rewarded video for the VIP-only text-to-speech effects: each video watched to its end counts in
 * AdRetryState.retryCount, and the one after the third claims the free VIP.
 */
public class SynthesizeEffectAdActivity extends AdPollActivity {

    /**
     * Stays false when the video is closed early, so an early close neither counts nor grants.
     */
    private boolean rewarded;

    @Override
    public String getAdID() {
        return adIdFor(R.string.ttad_reward_synthesize, R.string.bd_reward_synthesize, R.string.gdt_reward_synthesize);
    }

    @Override
    public String getDescription() {
        return "文字转语音板块免费领会员";
    }

    @Override
    public String getPositionId() {
        return "3004";
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public void onRewardVerify() {
        rewarded = true;
    }

    @Override
    public void onShowAdClose() {
        // The retry state is reset before the reward branch, on every close.
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // For example, with retryCount at 0, three full views raise it to 3, and the fourth full
        // view takes this branch. The count is not set back to 0 here.
        if (rewarded && AdRetryState.retryCount == 3) {
            ToastUtil.showToast(R.string.toast_receiving);
            // Finishing is passed as the callback, so the screen stays up until the reward request
            // reports back. No result is set on this path.
            AccountManager.getInstance().requestRewardAd(this::finish);
            return;
        }
        if (rewarded) {
            AdRetryState.retryCount++;
        }
        // Counted views and early closes both return RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
