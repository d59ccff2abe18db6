/*
 * Converts epoch timestamps and second counts into display strings, creating a new
 * `SimpleDateFormat` on every call. Parameters named `isSecond` work as they do in the code: when
 * false, the value is multiplied by 1000 before use. `formatTimestamp` always treats its input as
 * seconds. Zero or unparseable input yields "" or a fallback value. The relative formatters choose
 * a localized phrase from the distance in seconds and in local calendar days, and fall back to an
 * absolute pattern otherwise.
 */
package com.garsano.faluzhushou.general.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.garsano.faluzhushou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {


    /**
     * Only this formatter fixes the China locale and the Asia/Shanghai zone; the others use the
     * device default time zone.
     */
    public static String formatDate(long date) {
        if (date == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(date));
    }

    public static String formatDateTime(long dateTime) {
        if (dateTime == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(dateTime));
    }


    /**
     * Input is seconds, so "60" becomes 60000 ms. Non-numeric or null input gives "".
     */
    public static String formatTimestamp(String timeStamp){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(Long.parseLong(timeStamp)*1000);
            return sdf.format(date);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Unparseable input counts as 0 seconds. Hours and minutes appear only when they are nonzero,
     * and seconds always appear: "3725" gives 1时2分5秒, and "0" gives 0秒.
     */
    public static String formatDuration(String timeLength){
        long seconds = 0;
        try {
            seconds = Long.parseLong(timeLength);
        }catch (Exception e){

        }
        long second = seconds % 60;
        long minute = seconds/60;
        long hour = minute/60;
        minute = minute % 60;
        StringBuffer time = new StringBuffer();
        if (hour>0){
            time.append(hour);
            time.append("时");
        }
        if (minute > 0){
            time.append(minute);
            time.append("分");
        }
        if (second >= 0){
            time.append(second);
            time.append("秒");
        }

        return time.toString();

    }

    public static String formatDateTimeSeconds(long dateTime) {
        if (dateTime == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(dateTime));
    }


    public static String formatRelativeTime(final Context context,
                                            long time, boolean isSecond) {
        if (!isSecond) {
            time = time * 1000;
        }

        long now = System.currentTimeMillis();
        // Any distance under 59 seconds, in either direction, is treated as zero, so it reads as
        // "just now".
        long distanceSeconds = (now - time) / 1000;
        if(Math.abs(distanceSeconds) < 59) {
            distanceSeconds = 0;
        }

        // Day numbers come from epoch milliseconds shifted by the local zone offset, so they count
        // local calendar days rather than 24-hour spans.
        long currentDay = (now + TimeZone.getDefault().getOffset(now)) / (1000 * 60 * 60 * 24);
        long targetDay = (time + TimeZone.getDefault().getOffset(time)) / (1000 * 60 * 60 * 24);
        long distanceDays = currentDay - targetDay;
        long distanceHours = distanceSeconds / (60 * 60);
        // Takes whole minutes minus the days and hours already counted. When days is 0, this is
        // the minutes past the hour count: 1500 s gives 0 h and 25 min. When days is above 0 the
        // value can be negative, but it is then not used.
        long distanceMinutes = distanceSeconds / 60 - 24 * distanceDays * 60
                - 60 * distanceHours;

        // Future times with a negative distance skip every relative phrase and use the absolute
        // format. Crossing midnight gives "yesterday" even when only an hour has passed. Distances
        // of 2 to 7 days give "N days ago", and anything older uses the absolute format.
        if (distanceSeconds >= 0) {
            if (distanceDays == 0 && distanceHours == 0
                    && distanceMinutes == 0) {
                return context.getResources().getString(
                        R.string.seconds_ago2);
            } else if (distanceDays == 0 && distanceHours == 0) {
                return distanceMinutes + context.getResources().getString(R.string.minute_ago);
            } else if (distanceDays == 0) {
                return distanceHours + context.getResources().getString(R.string.hour_ago);
            } else if (distanceDays == 1) {
                return context.getResources().getString(
                        R.string.yesterday);
            } else if (distanceDays <= 7) {
                return distanceDays + context.getResources().getString(R.string.day_ago);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // `format` accepts the long directly, as milliseconds.
        return format.format(time);
    }

    /**
     * Works like `formatRelativeTime`, but reads the time from a string, has no 2–7 day branch,
     * and lets the caller choose the absolute pattern. An empty pattern falls back to "yyyy-MM-dd
     * HH:mm".
     */
    public static String formatRelativeTimeWithPattern(final Context context,
                                            String targetDate, boolean isSecond, String pattern) {
        long time = 0;
        try {
            time = Long.parseLong(targetDate);
            if(!isSecond) {
                time = time * 1000;
            }
        } catch(Exception e) {
        }
        long now = System.currentTimeMillis();
        long distanceSeconds = (now - time) / 1000;
        if(Math.abs(distanceSeconds) < 59) {
            distanceSeconds = 0;
        }

        long currentDay = (now + TimeZone.getDefault().getOffset(now)) / (1000 * 60 * 60 * 24);
        long targetDay = (time + TimeZone.getDefault().getOffset(time)) / (1000 * 60 * 60 * 24);
        long distanceDays = currentDay - targetDay;
        long distanceHours = distanceSeconds / (60 * 60);
        long distanceMinutes = distanceSeconds / 60 - 24 * distanceDays * 60
                - 60 * distanceHours;

        if (distanceSeconds >= 0) {
            if (distanceDays == 0 && distanceHours == 0
                    && distanceMinutes == 0) {
                return context.getResources().getString(
                        R.string.seconds_ago2);
            } else if (distanceDays == 0 && distanceHours == 0) {
                return distanceMinutes + context.getResources().getString(R.string.minute_ago);
            } else if (distanceDays == 0) {
                return distanceHours + context.getResources().getString(R.string.hour_ago);
            } else if (distanceDays == 1) {
                return context.getResources().getString(
                        R.string.yesterday);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(TextUtils.isEmpty(pattern) ? "yyyy-MM-dd HH:mm" : pattern);
        return format.format(time);
    }

    /**
     * Returns null when the text does not match the pattern. An invalid pattern throws from the
     * constructor instead.
     */
    public static Date parseDate(String pattern, String value) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = df.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatWithPattern(String pattern, long date, boolean isSecond) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (!isSecond) {
            date = date * 1000;
        }
        return sdf.format(new Date(date));
    }
}
