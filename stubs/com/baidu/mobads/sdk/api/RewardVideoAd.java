// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): a rewarded video. load() loads
// (failing through onAdFailed without a placement id or network), show() shows a 15 s placeholder
// over the activity; played to its end it reports the reward, skipped it does not.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import adstandin.PlaceholderAd;

public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdShow();

        void playCompletion();

        void onRewardVerify(boolean rewardVerify);

        void onAdSkip(float playScale);

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }

    private static final int SECONDS = 15;
    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        PlaceholderAd.load(context, adPlaceId, listener::onAdLoaded, listener::onAdFailed);
    }

    public void show() {
        int[] played = {0};
        new PlaceholderAd(context, adPlaceId, SECONDS, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onTick(int secondsLeft) {
                played[0] = SECONDS - secondsLeft;
            }

            @Override
            public void onEnd() {
                listener.playCompletion();
                listener.onRewardVerify(true);
            }

            @Override
            public void onButton(boolean ended) {
                if (!ended) listener.onAdSkip(played[0] / (float) SECONDS);
                listener.onAdClose(played[0] / (float) SECONDS);
            }
        }).showOver((Activity) context);
    }
}
