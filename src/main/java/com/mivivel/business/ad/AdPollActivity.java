package com.mivivel.business.ad;

import com.jyvoice.elite.R;

import app.core.util.ToastUtil;

/**
 * desc: 激励视频广告轮询activity. A rewarded video: the subclass hears of the reward through
 * onRewardVerify before the close. With no ad to show the screen just closes, earning nothing.
 */
public abstract class AdPollActivity extends AdFullScreenVideoPollActivity {

    public abstract void onRewardVerify();

    @Override
    protected void onVideoReward() {
        onRewardVerify();
    }

    @Override
    protected void onNoMoreAd() {
        ToastUtil.showToast(R.string.toast_ad_load_error_later_try);
        finish();
    }
}
