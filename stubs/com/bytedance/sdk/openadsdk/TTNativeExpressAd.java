// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): a loaded interaction express ad;
// render() makes its placeholder view, whose close button dismisses it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adstandin.PlaceholderAd;

/**
 * render() builds a placeholder without countdown whose button removes it; success is reported
 * later, and the view reaches the host only through listener callbacks.
 */
public class TTNativeExpressAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        PlaceholderAd[] view = new PlaceholderAd[1];
        view[0] = new PlaceholderAd(context, slot.codeId, 0, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                if (listener != null) listener.onAdShow(view[0], 2);
            }

            @Override
            public void onButton(boolean ended) {
                view[0].remove();
                if (listener != null) listener.onAdDismiss();
            }

            @Override
            public void onClick() {
                if (listener != null) listener.onAdClicked(view[0], 2);
            }
        });
        PlaceholderAd.later(() -> {
            if (listener != null) listener.onRenderSuccess(view[0], slot.expressWidth, slot.expressHeight);
        });
    }
}
