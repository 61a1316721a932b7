/*
 * Reads the channel code, id and name from string resources built into the app, and the version
 * name from the package manager for the app's own package.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;

/**
 * The build's distribution channel (string resources) and version.
 */
public class ChannelUtil {

    /** Channel code, e.g. "huawei", "oppo". */
    public static String getChannel() {
        return MainApplication.getInstance().getString(R.string.channel);
    }

    public static String getChannelId() {
        return MainApplication.getInstance().getString(R.string.channel_id);
    }

    public static String getChannelName() {
        return MainApplication.getInstance().getString(R.string.channel_name);
    }

    public static String getChannelCode() {
        // Same value as getChannel.
        return getChannel();
    }

    /** The app's versionName, "" when unknown. */
    public static String getVersionName() {
        Context context = MainApplication.getInstance();
        // A lookup failure and a null versionName both come back as "", so callers never get null.
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
