/*
 * Shows a splash ad for the screen named in the intent extras, and closes when the ad closes.
 * onCreate calls showAd only after the parent class has finished its own setup. The parent class
 * reads the overridden hooks: ad unit, position, skip button and reload limit. When an ad fails,
 * the retry state is reset and showAd runs again.
 */
package com.mivivel.business.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;

import app.core.resource.ResourceText;
import app.core.service.ad.AccountManager;

/**
 * A splash ad shown over a screen (extras "positionId" and "description"); closing it returns there.
 */
public class AdSplashActivity extends AdSplashPollActivity {

    /**
     * Counts the isNeedReloadAd calls over this activity's life and is never reset.
     */
    private int reloadCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    @Override
    public String getDescription() {
        return getIntent().getStringExtra("description");
    }

    @Override
    public String getPositionId() {
        return getIntent().getStringExtra("positionId");
    }

    @Override
    public boolean isVipShow() {
        return false;
    }

    @Override
    public boolean isShowSkip() {
        return true;
    }

    @Override
    public boolean isNeedReloadAd() {
        // Pre-increment: the first three calls return true (count 1, 2, 3), and the fourth and
        // every later call returns false.
        return ++reloadCount <= 3;
    }

    @Override
    public String getAdID() {
        // Maps the non-VIP ad type to one ad network's splash unit string; any other type gives
        // null.
        switch (AccountManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return ResourceText.getString(R.string.ttad_splash);
            case 2:
                return ResourceText.getString(R.string.bd_splash);
            case 3:
                return ResourceText.getString(R.string.gdt_splash);
            default:
                return null;
        }
    }

    @Override
    public void onShowAdClose() {
        finish();
    }

    @Override
    public void onShowAdFail() {
        // Resets the retry state before trying again, so the failed attempt is not counted against
        // the next show.
        AccountManager.getInstance().resetAdRetry(isVipShow());
        showAd();
    }
}
