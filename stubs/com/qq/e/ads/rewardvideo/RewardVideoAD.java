// Stand-in for the GDT ad SDK (com.qq.e): a rewarded video. loadAD() loads (failing through onError
// without a placement id or network), showAD() shows a 15 s placeholder over the activity; played
// to its end it reports the reward, skipped it does not.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

import adstandin.PlaceholderAd;

public class RewardVideoAD {

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlaceholderAd.load(context, posId, () -> {
            loaded = true;
            listener.onADLoad();
        }, error -> {
            loaded = false;
            listener.onError(new AdError(5004, error));
        });
    }

    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(4014, "ad not loaded"));
            return;
        }
        new PlaceholderAd(context, posId, 15, new PlaceholderAd.Listener() {
            @Override
            public void onShow() {
                listener.onADShow();
            }

            @Override
            public void onEnd() {
                listener.onReward(Collections.singletonMap("transId", posId + System.currentTimeMillis()));
                listener.onVideoComplete();
            }

            @Override
            public void onButton(boolean ended) {
                listener.onADClose();
            }
        }).showOver((Activity) context);
    }
}
