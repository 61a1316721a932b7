package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss" text for the time-limited discount.
 */
public class ExpiryUtils {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static String getCurrentTime() {
        return format().format(System.currentTimeMillis());
    }

    /** start plus the given days. The expiry runs the same for every user (userId does not move it). */
    public static String expireTime(String start, String userId, int days) {
        return format().format(parse(start) + days * DAY);
    }

    /** Time from start to expire, 0 when past. */
    public static long remainingMillis(String start, String expire) {
        return Math.max(0, parse(expire) - parse(start));
    }

    /** True when the expiry is now or past; the caller deals with unit "0". */
    public static boolean isExpired(String expireTime, String unit) {
        return parse(expireTime) <= System.currentTimeMillis();
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /** 0 for text that is not such a time. */
    private static long parse(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
