package aiqu.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of coupons, which the server gives in seconds since 1970.
 */
public class DateUtil {
    private static final long DAY = 24 * 3600;

    /** Seconds since 1970 of a date. */
    public static long toTimestamp(Date date) {
        return date.getTime() / 1000;
    }

    /** A time in seconds (as text) in the given pattern, e.g. "MM-dd HH:mm". */
    public static String formatTime(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * Time left from now to end, both in seconds: "已过期" when past, "N小时后到期" within a day,
     * "N天后到期" within a week, and null further off (callers then show the expiry date).
     */
    public static String getRemainingTime(long now, long end) {
        long left = end - now;
        if (left <= 0) {
            return "已过期";
        }
        if (left < DAY) {
            return Math.max(1, left / 3600) + "小时后到期";
        }
        if (left < 7 * DAY) {
            return left / DAY + "天后到期";
        }
        return null;
    }
}
