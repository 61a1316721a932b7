// Stand-in for the GDT ad SDK (com.qq.e): a splash ad. fetchAdOnly() loads (failing through onNoAD
// without a placement id or network), showAd() puts a 5 s placeholder with a skip button into the
// container. A click asks the download-confirm listener, as a download ad would.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import adstandin.PlaceholderAd;

public class SplashAD {

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private long expireTimestamp;
    private int bidECPM;
    private DownloadConfirmListener confirmListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        PlaceholderAd.load(activity, posId, () -> {
            expireTimestamp = System.currentTimeMillis() + 30 * 60 * 1000;
            listener.onADLoaded(expireTimestamp);
        }, error -> listener.onNoAD(new AdError(5004, error)));
    }

    /** Loaded and not yet expired. */
    public boolean isValid() {
        return System.currentTimeMillis() < expireTimestamp;
    }

    public void setBidECPM(int price) {
        bidECPM = price;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        confirmListener = listener;
    }

    public void showAd(ViewGroup container) {
        container.addView(new PlaceholderAd(activity, posId + " ¥" + bidECPM / 100f, 5, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                listener.onADPresent();
                listener.onADExposure();
            }

            @Override
            public void onTick(int secondsLeft) {
                listener.onADTick(secondsLeft * 1000L);
            }

            @Override
            public void onEnd() {
                listener.onADDismissed();
            }

            @Override
            public void onButton(boolean ended) {
                if (!ended) listener.onADDismissed();
            }

            @Override
            public void onClick() {
                listener.onADClicked();
                if (confirmListener != null) {
                    confirmListener.onDownloadConfirm(activity, posId, () -> Log.i("SplashAD", "download of " + posId + " confirmed"));
                }
            }
        }));
    }
}
