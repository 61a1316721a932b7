package app.common.util;

import com.mivivel.MainApplication;

import app.core.util.PrefsUtil;

/**
 * Unlock times kept in prefs, e.g. "cur_time_date"+id for the 12-hour package unlock.
 */
public class DateCacheUtil {

    /** The stored time in epoch ms, 0 when none. */
    public static long getTime(String key) {
        return PrefsUtil.getLong(MainApplication.getInstance(), key);
    }

    public static boolean isWithinHours(int hours, long time) {
        return System.currentTimeMillis() - time < hours * 3600_000L;
    }

    /** Stores now. */
    public static void saveTime(String key) {
        PrefsUtil.putLong(MainApplication.getInstance(), key, System.currentTimeMillis());
    }
}
