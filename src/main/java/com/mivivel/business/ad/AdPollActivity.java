package com.mivivel.business.ad;

import com.jyvoice.elite.R;

import app.core.resource.ResourceText;
import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;

/**
 * desc: 激励视频广告轮询activity. A rewarded video: the subclass hears of the reward through
 * onRewardVerify before the close. With no ad to show the screen just closes, earning nothing.
 * A screen tries three times and, after a failure, moves on to the next network; a subclass with
 * another rule overrides isNeedReloadAd or onShowAdFail.
 */
public abstract class AdPollActivity extends AdFullScreenVideoPollActivity {

    private int reloadCount;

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

    /** The first three calls for this screen return true, every later one false. */
    @Override
    public boolean isNeedReloadAd() {
        return ++reloadCount <= 3;
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        EventTracker.track(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    /** The placement of the network the rotation picks (1 TT, 2 Baidu, 3 GDT); null for any other. */
    protected String adIdFor(int ttAdId, int bdAdId, int gdtAdId) {
        switch (AccountManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return ResourceText.getString(ttAdId);
            case 2:
                return ResourceText.getString(bdAdId);
            case 3:
                return ResourceText.getString(gdtAdId);
            default:
                return null;
        }
    }
}
