package com.mivivel.business.main;

import android.content.Intent;

import com.jyvoice.elite.R;
import com.mivivel.business.ad.AdPollActivity;

import app.core.service.ad.AccountManager;
import app.core.util.ToastUtil;
import app.dialog.VipDialog;

/**
 * Daily free VIP: each video watched to its end moves VipDialog.step on; the one at step 3 claims
 * the free VIP and starts the count again. Extras "des" and "pos" name the entry; "free" (from
 * the pay-ahead page, which has closed) goes on to the main screen afterwards.
 */
public class DailyFreeAdActivity extends AdPollActivity {

    private boolean rewarded;

    @Override
    public String getAdID() {
        return adIdFor(R.string.ttad_reward_daily_free, R.string.bd_reward_daily_free, R.string.gdt_reward_daily_free);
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
