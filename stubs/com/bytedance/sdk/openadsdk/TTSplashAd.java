// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): a loaded splash ad, a 5 s
// placeholder with a skip button.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adstandin.PlaceholderAd;

/**
 * The 5-second placeholder is built at construction; events before a listener is set are dropped,
 * and the button after time-over reports onAdTimeOver again.
 */
public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private AdInteractionListener listener;
    private PlaceholderAd view;

    TTSplashAd(Context context, String codeId) {
        view = new PlaceholderAd(context, codeId, 5, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                if (listener != null) listener.onAdShow(view, 1);
            }

            @Override
            public void onEnd() {
                if (listener != null) listener.onAdTimeOver();
            }

            @Override
            public void onButton(boolean ended) {
                if (listener == null) return;
                if (ended) listener.onAdTimeOver();
                else listener.onAdSkip();
            }

            @Override
            public void onClick() {
                if (listener != null) listener.onAdClicked(view, 1);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        view.hideButton();
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
