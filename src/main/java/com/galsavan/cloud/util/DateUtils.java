/*
 * Converts between epoch milliseconds and date-time strings using a few fixed patterns, and turns
 * a count of seconds into clock text. Every method builds its own SimpleDateFormat on each call,
 * using the shared locale and the default time zone, so no formatter state is kept between calls
 * or threads. The string-to-string methods parse with one pattern and then format the resulting
 * Date with another.
 */
package com.galsavan.cloud.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类介绍：标准时间处理工具
 */
public final class DateUtils {
    /**
     * An underscore sits between date and time, so text read with this pattern must contain it
     * literally, not a space.
     */
    public static final String PATTERN_DATETIME = "yyyy-MM-dd_HH:mm:ss";
    public static final String PATTERN_DATETIME_CN = "yyyy年MM月dd日HH:mm:ss";
    public static final String PATTERN_YEAR_MONTH_CN = "yyyy年MM月";
    /**
     * Locale given to every formatter created here.
     */
    private static Locale locale = Locale.CHINA;

    private DateUtils() {
    }

    public static String getCurrentDateTime() {
        return formatTime(PATTERN_DATETIME, System.currentTimeMillis());
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    public static String formatDateTime(long time) {
        return formatTime(PATTERN_DATETIME, time);
    }

    public static String formatCurrentTime(String format) {
        return formatTime(format, System.currentTimeMillis());
    }

    /**
     * A fresh SimpleDateFormat per call keeps that class's mutable, non-thread-safe state out of
     * shared use.
     */
    public static String formatTime(String format, long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        Date d = new Date(ms);
        return sdf.format(d);
    }

    public static long parseToMillis(String time, String pattern)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // SimpleDateFormat.parse(String) reports unparsable text with ParseException, and it may
        // stop before the end, so text after a full match is ignored.
        Date date = format.parse(time);
        if (date == null) {
            return -1;
        }
        return date.getTime();
    }

    public static String normalizeDateTime(String time, String patternSource)
            throws ParseException {
        // Input is read with PATTERN_DATETIME and written back with the same pattern, giving the
        // zero-padded form of the same instant.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATETIME, locale);
        Date date = format.parse(time);
        SimpleDateFormat format1 = new SimpleDateFormat(PATTERN_DATETIME,
                locale);
        format1.format(date);
        return format1.format(date);
    }

    public static String toChineseDateTime(String time)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATETIME, locale);
        // Input must follow PATTERN_DATETIME, and output uses PATTERN_DATETIME_CN.
        Date date = format.parse(time);
        SimpleDateFormat format1 = new SimpleDateFormat(PATTERN_DATETIME_CN,
                locale);
        format1.format(date);
        return format1.format(date);
    }

    public static String formatChineseDateTime(long time)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATETIME_CN,
                locale);
        return format.format(new Date(time));
    }

    public static String formatChineseYearMonth(long time) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_YEAR_MONTH_CN,
                locale);
        return format.format(new Date(time));
    }

    public static String reformatDate(String time, String sorcePattern,
                                      String destPattern) throws ParseException {
        // Parses with the source pattern, then reuses the variable for a formatter in the
        // destination pattern.
        SimpleDateFormat format = new SimpleDateFormat(sorcePattern, locale);
        Date date = format.parse(time);
        format = new SimpleDateFormat(destPattern, locale);
        format.format(date);
        return format.format(date);
    }

    public static long parseChineseDateTime(String time)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATETIME_CN,
                locale);
        Date date = format.parse(time);
        if (date == null) {
            return -1;
        }
        return date.getTime();
    }

    public static String formatDuration(int duration) {
        // Splits seconds into hours, minutes and seconds; e.g. 3725 gives 1, 2 and 5, rendered
        // "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        int hour = duration / 3600;
        int min = duration % 3600 / 60;
        int sec = duration % 60;

        StringBuilder sb = new StringBuilder();
        // Values of 9 or less get a leading zero to keep two digits.
        sb.append(hour > 9 ? String.valueOf(hour) : "0" + hour).append(":");
        sb.append(min > 9 ? String.valueOf(min) : "0" + min).append(":");
        sb.append(sec > 9 ? String.valueOf(sec) : "0" + sec);
        return sb.toString();
    }
}
