/*
 * Loads and shows one full-screen rewarded video from the ad network the rotation picks, and
 * reports the outcome through abstract hooks. onCreate calls showAd, which asks AccountManager for
 * the network type, tracks a request event, then starts one of three SDK loaders. Each loader
 * shows its ad as soon as it loads, tracks a show event and forwards a verified reward to
 * onVideoReward. A close goes to onShowAdClose and a load error to onShowAdFail. Subclasses decide
 * on retries through isNeedReloadAd and onShowAdFail.
 */
package com.mivivel.business.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mivivel.base.BaseActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import app.core.service.ad.AccountManager;
import app.core.service.ad.AdSdkManager;
import app.core.util.EventTracker;

/**
 * desc: 全屏视频广告轮询activity. Shows a full-screen video of the network the rotation picks
 * (1 TT, 2 Baidu, 3 GDT) and reports its close or failure to the subclass.
 */
public abstract class AdFullScreenVideoPollActivity extends BaseActivity {

    /**
     * getDescription and getPositionId only build event tracking names. For example, position "A1"
     * gives event id "A1001" for the request and "A1003" for the show.
     */
    public abstract String getDescription();

    public abstract String getPositionId();

    public abstract String getAdID();

    public abstract boolean isVipShow();

    public abstract boolean isNeedReloadAd();

    public abstract void onShowAdClose();

    public abstract void onShowAdFail();

    /** The video played to its end. */
    protected void onVideoReward() {
    }

    /** No network configured, or no retry left. */
    protected void onNoMoreAd() {
        // By default, having no ad is treated like a close, so the subclass's normal close path
        // runs.
        onShowAdClose();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    public void showAd() {
        int adType = AccountManager.getInstance().getAdType(isVipShow());
        // isNeedReloadAd is evaluated only when adType is not -1, because || short-circuits. So a
        // -1 ends in onNoMoreAd without using up a retry, for example without raising
        // AdPollActivity's counter.
        if (adType == -1 || !isNeedReloadAd()) {
            onNoMoreAd();
            return;
        }
        String adId = getAdID();
        // The request event is tracked before the switch. So an unlisted type such as 4 is still
        // counted as a request and then reported through onShowAdFail.
        EventTracker.track(getPositionId() + "001", getDescription() + "广告请求", "");
        switch (adType) {
            case 1:
                fetchTTAd(adId);
                break;
            case 2:
                fetchBDAd(adId);
                break;
            case 3:
                fetchGDTAd(adId);
                break;
            default:
                onShowAdFail();
                break;
        }
    }

    private void onAdShow() {
        EventTracker.track(getPositionId() + "003", getDescription() + "广告展示", "");
    }

    private void fetchTTAd(String adId) {
        TTAdNative adNative = AdSdkManager.getInstance().createAdNative(this);
        adNative.loadRewardVideoAd(new AdSlot.Builder().setCodeId(adId).build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onShowAdFail();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // The qualified this is needed because the listener has its own onAdShow.
                        // An unqualified call would call the listener's method itself and recurse.
                        AdFullScreenVideoPollActivity.this.onAdShow();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a reward the SDK confirms reaches onVideoReward. A skipped or
                        // unverified video earns nothing.
                        if (rewardVerify) {
                            onVideoReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onAdClose() {
                        onShowAdClose();
                    }
                });
                // The ad is shown straight after loading, with this activity as its host.
                ad.showRewardVideoAd(AdFullScreenVideoPollActivity.this);
            }
        });
    }

    private void fetchBDAd(String adId) {
        // A one-element array lets the listener reach the ad object, which is only assigned after
        // the constructor that takes the listener returns. A plain local could not be used inside
        // its own initializer.
        RewardVideoAd[] ad = new RewardVideoAd[1];
        ad[0] = new RewardVideoAd(this, adId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                ad[0].show();
            }

            @Override
            public void onAdShow() {
                // Qualified for the same reason as in the TT listener: this listener also declares
                // onAdShow.
                AdFullScreenVideoPollActivity.this.onAdShow();
            }

            @Override
            public void playCompletion() {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify) {
                if (rewardVerify) {
                    onVideoReward();
                }
            }

            @Override
            public void onAdSkip(float playScale) {
            }

            @Override
            public void onAdClose(float playScale) {
                onShowAdClose();
            }

            @Override
            public void onAdFailed(String reason) {
                onShowAdFail();
            }
        });
        // Loading is asynchronous, and show() is called from onAdLoaded.
        ad[0].load();
    }

    private void fetchGDTAd(String adId) {
        RewardVideoAD[] ad = new RewardVideoAD[1];
        ad[0] = new RewardVideoAD(this, adId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                ad[0].showAD();
            }

            @Override
            public void onADShow() {
                // The GDT listener's method is onADShow, with a different case, so this plain call
                // reaches the activity's onAdShow.
                onAdShow();
            }

            @Override
            public void onReward(Map<String, Object> info) {
                // GDT's onReward carries no verify flag, so every call is passed on as a reward.
                onVideoReward();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
                onShowAdClose();
            }

            @Override
            public void onError(AdError error) {
                onShowAdFail();
            }
        });
        // Loading is asynchronous, and showAD() runs in onADLoad.
        ad[0].loadAD();
    }
}
