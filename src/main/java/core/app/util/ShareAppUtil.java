package core.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app a voice is sent to: set before AutoSendService starts, read by it.
 */
public class ShareAppUtil {
    private static volatile String targetPackage;

    public static void setTargetPackage(String pkg) {
        targetPackage = pkg;
    }

    public static String getTargetPackage() {
        return targetPackage;
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
