package com.fenvilix.framework.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date conversions for the web services (UTC text) and for display (local time).
 */
public final class DateUtils {
    /**
     * The formats toDate accepts, tried in this order.
     */
    public static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy, HH:mm";

    private DateUtils() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * Parses a UTC date in any of DATE_FORMATS; null when none matches.
     */
    public static Date toDate(String text) {
        if (text == null)
            return null;
        for (String pattern : DATE_FORMATS) {
            try {
                return utc(pattern).parse(text);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * For example 2026-01-31T09:05:00Z.
     */
    public static String formatUTC(Date date) {
        return utc(UTC_FORMAT).format(date) + "Z";
    }

    /**
     * UTC time without the zone designator, which callers add.
     */
    public static String formatMillisToUTC(long millis) {
        return utc(UTC_FORMAT).format(new Date(millis));
    }

    /**
     * The time a day after millis, as formatMillisToUTC gives it.
     */
    public static String addOneDay(long millis) {
        return formatMillisToUTC(millis + TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Milliseconds of a UTC date in any of DATE_FORMATS, 0 when it cannot be read.
     */
    public static long formatUTCtoMillis(String text) {
        Date date = toDate(text);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Local date and time for display.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(new Date(millis));
    }
}
