// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): a splash ad that loads and shows in
// one call (failing through onAdFailed without a placement id or network): a 5 s placeholder with a
// skip button.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import adstandin.PlaceholderAd;

public class SplashAd {

    private final Context context;
    private final String adId;
    private final SplashInteractionListener listener;
    private PlaceholderAd view;

    public SplashAd(Context context, String adId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    public void loadAndShow(ViewGroup container) {
        PlaceholderAd.load(context, adId, () -> {
            listener.onADLoaded();
            listener.onAdCacheSuccess();
            view = new PlaceholderAd(context, adId, 5, new PlaceholderAd.Listener() {
                @Override
                public void onShow() {
                    listener.onAdPresent();
                }

                @Override
                public void onEnd() {
                    listener.onAdDismissed();
                }

                @Override
                public void onButton(boolean ended) {
                    if (!ended) listener.onAdDismissed();
                }

                @Override
                public void onClick() {
                    listener.onAdClick();
                }
            });
            container.addView(view);
        }, listener::onAdFailed);
    }

    public void destroy() {
        if (view != null) view.remove();
    }
}
