// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): loads splash, express and
// rewarded-video ads. A load fails through onError without a placement id or network; otherwise it
// answers a moment later with a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import adstandin.PlaceholderAd;

public class TTAdNative {

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;

    public TTAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        PlaceholderAd.load(context, slot.codeId, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot.codeId)),
                error -> listener.onError(40001, error));
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        PlaceholderAd.load(context, slot.codeId, () -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot))),
                error -> listener.onError(40001, error));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        PlaceholderAd.load(context, slot.codeId, () -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.codeId)),
                error -> listener.onError(40001, error));
    }
}
