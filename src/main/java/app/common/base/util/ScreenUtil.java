/*
 * Reads the display width and height in pixels from the application's resources, fetched again on
 * each call.
 */
package app.common.base.util;

import com.mivivel.MainApplication;

public class ScreenUtil {

    /** In px. */
    public static int getScreenWidth() {
        return MainApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /** In px. */
    public static int getScreenHeight() {
        return MainApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
