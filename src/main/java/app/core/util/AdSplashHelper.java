package app.core.util;

import android.util.Log;

import com.qq.e.ads.splash.SplashAD;

/**
 * Checks a loaded GDT splash before it is shown.
 */
public class AdSplashHelper {

    public static void prepare(SplashAD ad) {
        if (!ad.isValid()) {
            Log.w("AdSplashHelper", "splash ad expired before it was shown");
        }
    }
}
