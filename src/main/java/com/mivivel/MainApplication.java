package com.mivivel;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.mivivel.base.networkstate.NetStateChangeReceiver;

import app.core.service.ad.AdSdkManager;
import app.core.util.PrefsUtil;
import app.dialog.ActivityUtil;

public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActivityUtil.register(this);
        NetStateChangeReceiver.register(this);
        // the main screen's tab icons (SimpleDraweeView)
        Fresco.initialize(this);
        // agreed on an earlier launch: the splash won't call initOperation again
        if (PrefsUtil.isAgreed()) initOperation();
    }

    /** Runs once the privacy agreement is accepted. */
    public void initOperation() {
        AdSdkManager.getInstance().init(this);
    }
}
