package com.mivivel.business.main;

import android.content.Intent;

import com.jyvoice.elite.R;
import com.mivivel.business.ad.AdPollActivity;

import app.core.resource.ResourceText;
import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.dialog.VipDialog;

/**
 * Daily free VIP: each video watched to its end moves VipDialog.step on; the one at step 3 claims
 * the free VIP and starts the count again. Extras "des" and "pos" name the entry; "free" (from
 * the pay-ahead page, which has closed) goes on to the main screen afterwards.
 */
public class DailyFreeAdActivity extends AdPollActivity {

    private int reloadCount;
    private boolean rewarded;

    @Override
    public String getAdID() {
        switch (AccountManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return ResourceText.getString(R.string.ttad_reward_daily_free);
            case 2:
                return ResourceText.getString(R.string.bd_reward_daily_free);
            case 3:
                return ResourceText.getString(R.string.gdt_reward_daily_free);
            default:
                return null;
        }
    }

    @Override
    public String getDescription() {
        return getIntent().getStringExtra("des");
    }

    @Override
    public String getPositionId() {
        return getIntent().getStringExtra("pos");
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public boolean isNeedReloadAd() {
        return ++reloadCount <= 3;
    }

    @Override
    public void onRewardVerify() {
        rewarded = true;
    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        if (rewarded && VipDialog.step >= 3) {
            VipDialog.step = 1;
            ToastUtil.showToast(R.string.toast_receiving);
            AccountManager.getInstance().requestRewardAd(this::leave);
            return;
        }
        if (rewarded) {
            VipDialog.step++;
        }
        leave();
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    protected void onNoMoreAd() {
        super.onNoMoreAd();
        leave();
    }

    private void leave() {
        if (getIntent().getBooleanExtra("free", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
