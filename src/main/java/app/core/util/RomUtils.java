/*
 * Tells whether the device's manufacturer or brand string equals the fixed name below, ignoring
 * case.
 */
package app.core.util;

import android.os.Build;

public class RomUtils {

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }
}
