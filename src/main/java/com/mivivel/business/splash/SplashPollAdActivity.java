/*
 * Shows the splash ad on create and opens the main screen when the ad closes. A failed show resets
 * the retry state and shows the ad again, while reloadCount caps how many times the ad reloads.
 */
package com.mivivel.business.splash;

import android.os.Bundle;
import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.business.ad.AdSplashPollActivity;

import app.core.service.ad.AccountManager;
import app.core.util.EventTracker;
import app.core.util.ToastUtil;
import app.core.resource.ResourceText;

public class SplashPollAdActivity extends AdSplashPollActivity {

    private int reloadCount;

    @Override
    public String getAdID() {
        // Ad types 3, 2 and 1 each map to their own splash string resource; any other type returns
        // null.
        int adType = AccountManager.getInstance().getAdType(isVipShow());
        String adId = null;
        Log.d("TAG", "getAdID: ");
        switch (adType) {

            case 3:
                adId = ResourceText.getString(R.string.gdt_splash);
                break;
            case 2:
                adId = ResourceText.getString(R.string.bd_splash);
                break;
            case 1:
                adId = ResourceText.getString(R.string.ttad_splash);
                break;
            default:
                break;
        }
        return adId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    @Override
    public boolean isVipShow() {
        // This true is passed to both getAdType and resetAdRetry.
        return true;
    }

    //超过重试次数后不再重新加载广告
    @Override
    public boolean isNeedReloadAd() {
        // Each call raises the count first, so calls 1 through 3 return true and the fourth and
        // later return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
            return true;
        }
    }

    @Override
    public void onShowAdFail() {
        EventTracker.track("3001006","闪屏展示失败","");
        // The toast appears only after more than three reloads, but resetAdRetry and showAd run on
        // every failure.
        if (reloadCount > 3) {
            ToastUtil.showToast(R.string.toast_ad_load_error_later_try);
        }
        AccountManager.getInstance().resetAdRetry(isVipShow());
        showAd();
    }

    @Override
    public void onShowAdClose() {
        startMainActivity();
    }

    @Override
    public boolean isShowSkip(){
        return true;
    }

    @Override
    public String getDescription() {
        return "闪屏";
    }

    @Override
    public String getPositionId() {
        return "3001";
    }
}
