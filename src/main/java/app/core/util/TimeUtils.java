package app.core.util;

import java.util.Locale;

public class TimeUtils {

    /** Seconds as mm:ss, e.g. 75 gives 01:15. */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
