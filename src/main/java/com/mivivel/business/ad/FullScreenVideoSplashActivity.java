/*
 * Configures a full-screen video splash at position 3013 on top of AdFullScreenVideoPollActivity.
 * It picks the ad id string for the network type, allows up to three attempts, calls showAd again
 * on failure and routes to the next screen on close. Both the close and failure paths reset the
 * account manager's retry state first.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.util.Log;

import com.jyvoice.elite.R;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.payAhead.PayAheadActivity;
import com.mivivel.business.welcome.WelcomeActivity;

import app.core.resource.ResourceText;
import app.core.common.account.AccountHelper;
import app.core.service.ad.AccountManager;
import app.core.user.UserInfoManager;
import app.core.util.EventTracker;
import app.core.util.PrefsUtil;

/**
 * desc: 闪屏全屏视频 activity
 */
public class FullScreenVideoSplashActivity extends AdFullScreenVideoPollActivity {

    /**
     * Counts calls to isNeedReloadAd for this activity instance, and nothing in this class sets it
     * back to zero.
     */
    private int reloadCount = 0;
    @Override
    public String getDescription() {
        return "闪屏全屏视频";
    }

    @Override
    public String getPositionId() {
        return "3013";
    }

    @Override
    public boolean isVipShow() {
        return true;
    }

    @Override
    public boolean isNeedReloadAd() {
        // The count rises before the check. Calls one to three return true, and the fourth and
        // every later call return false.
        reloadCount ++;

        //超过重试次数后不在重试
        if(reloadCount > 3){
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }

        Log.e("TEST", "展示");

        return true;
    }

    @Override
    public String getAdID() {
        // Uses the type codes 1, 2 and 3 for TT, Baidu and GDT. Any other value, including -1,
        // leaves id null.
        int adType = AccountManager.getInstance().getAdType(isVipShow());

        String id = null;
        switch (adType) {
            case 1:
                id = ResourceText.getString(R.string.ttad_full_screen_launch);
                break;
            case 2:
                id = ResourceText.getString(R.string.bd_full_screen_launch);
                break;
            case 3:
                id = ResourceText.getString(R.string.gdt_full_screen_launch);
                break;
        }

        return id;
    }

    @Override
    public void onShowAdClose() {
        AccountManager.getInstance().resetAdRetry(isVipShow());
        // Only the close path calls reset(), and the failure path does not.
        AccountManager.getInstance().reset();

        beforeADFinish();
    }

    @Override
    public void onShowAdFail() {
        AccountManager.getInstance().resetAdRetry(isVipShow());

        // Tracks suffix 005 as a request and then calls showAd again, so each failure leads to
        // another attempt.
        EventTracker.track(getPositionId() + "005", getDescription() + "广告请求", "");
        showAd();
    }

    /**
     * The FIRST extra leads to the welcome screen. Otherwise the VIP mode, login state and
     * pay-ahead preference choose between the pay-ahead and main screens, and the activity
     * finishes after starting it.
     */
    private void beforeADFinish() {
        boolean mustShowWelcome = false;
        try {
            mustShowWelcome = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {
        }

        Intent intent;
        if (mustShowWelcome) {
            intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        } else {
            switch(UserInfoManager.getInstance().getVipMode()) {
                case MODE_ONLY_VIP:
                case MODE_VIP_AND_AD:
                case MODE_FREE_VIP_AND_AD:
                    if (!AccountHelper.isLogin()) {
                        intent = new Intent(this, PayAheadActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    break;
                default:
                    if (PrefsUtil.isPayAheadEnabled() && !AccountHelper.isLogin()) {
                        intent = new Intent(this, PayAheadActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
            }

            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }
}
