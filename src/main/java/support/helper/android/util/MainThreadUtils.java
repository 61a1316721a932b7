package support.helper.android.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {

    /** Runs r on the UI thread. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
