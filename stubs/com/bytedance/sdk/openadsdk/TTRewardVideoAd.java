// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): a loaded rewarded video, shown
// as a 15 s placeholder over the activity. Played to its end it reports the reward; skipped, not.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adstandin.PlaceholderAd;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();

        void onAdClose();
    }

    private final String codeId;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new PlaceholderAd(activity, codeId, 15, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onEnd() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward");
            }

            @Override
            public void onButton(boolean ended) {
                if (!ended) listener.onSkippedVideo();
                listener.onAdClose();
            }
        }).showOver(activity);
    }
}
