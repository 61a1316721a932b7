package app.core.service.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Keeps the ad SDKs' application context (set once from MainApplication) and hands out ad loaders.
 */
public class AdSdkManager {

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private Context appContext;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A TT loader bound to the given screen, or to the application when there is none.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : appContext);
    }
}
