// Stand-in for the GDT ad SDK (com.qq.e): rewarded video events.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onADShow();

    void onReward(Map<String, Object> info);

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
