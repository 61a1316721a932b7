/*
 * Lazily created singleton holding the app version name and the device model, both read once when
 * the instance is built.
 */
package app.business.info;

import android.os.Build;

import app.core.util.ChannelUtil;

/**
 * The app version and the device model.
 */
public class AppBuildInfo {
    private static AppBuildInfo instance;

    public String softVersion = ChannelUtil.getVersionName();
    public String model = Build.MODEL;

    public static synchronized AppBuildInfo getInstance() {
        if (instance == null) instance = new AppBuildInfo();
        return instance;
    }
}
