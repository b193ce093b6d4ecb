/*
 * Moves a date to the first or the last second of its calendar day, using the JVM's default time
 * zone.
 */
package kd.bd.sbd.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateUtils {
    /** 当天开始时间 00:00:00.000；空日期返回 null。 */
    public static Date getStartOfDay(Date date) {
        return date == null ? null : atTime(date, 0, 0, 0, 0);
    }

    /** 当天结束时间 23:59:59.000；空日期返回 null。 */
    public static Date getEndOfDay(Date date) {
        // Milliseconds are set to zero, so the end is 23:59:59.000, and a time later within that
        // last second falls after it.
        return date == null ? null : atTime(date, 23, 59, 59, 0);
    }

    private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
