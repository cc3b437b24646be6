package com.Dorvadex.Shared.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic on epoch milliseconds.
 */
public class DateUtils {
    private static final long MILLIS_IN_DAY = 24L * 60 * 60 * 1000;
    private static final long MILLIS_IN_HOUR = 60L * 60 * 1000;

    public static Date addMillis(Date date, long millis) {
        return new Date(date.getTime() + millis);
    }

    /**
     * First date minus second, in milliseconds: positive when the first date is the later one.
     */
    public static long diff(Date first, Date second) {
        return first.getTime() - second.getTime();
    }

    /**
     * Whole days from the date till now; a date 30.9 days ago gives 30.
     */
    public static long getDaysDiffFromDateTillNow(Date date) {
        // Integer division truncates toward zero and days are fixed 24-hour spans, so a date less
        // than a day in the future gives 0.
        return diff(new Date(), date) / MILLIS_IN_DAY;
    }

    public static boolean isAfter(Date date, Date other) {
        // Strictly later; equal dates are not after.
        return diff(date, other) > 0;
    }

    /**
     * The date rounded to the nearest whole hour, e.g. 10:29 gives 10:00 and 10:30 gives 11:00.
     */
    public static Date roundHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Adding half an hour before clearing the minutes turns truncation into rounding, e.g.
        // 10:30 plus 0:30 is 11:00. Hours are those of the default time zone.
        calendar.setTime(addMillis(date, MILLIS_IN_HOUR / 2));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getDateLogString(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language. A new format is made on
        // each call because SimpleDateFormat holds state between calls.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }
}
