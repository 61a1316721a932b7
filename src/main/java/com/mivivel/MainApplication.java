package com.mivivel;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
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
        // the main screen's tab icons (SimpleDraweeView); Java memory and transcoder, so Fresco
        // needs none of its native libraries
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        // agreed on an earlier launch: the splash won't call initOperation again
        if (PrefsUtil.isAgreed()) initOperation();
    }

    /** Runs once the privacy agreement is accepted. */
    public void initOperation() {
        AdSdkManager.getInstance().init(this);
    }
}
