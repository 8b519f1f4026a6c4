package com.obnotor.dialectshow.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How long ago a time was, as a short text: 刚刚, x分钟前, x小时前, 昨天, or the date.
 */
public class DateDistance {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** dateTime as "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm"); unreadable text is returned as is. */
    public static String getSimpleDistanceTime(Context context, String dateTime) {
        long millis = convertDateStringToLong(dateTime);
        return millis == 0 ? (dateTime == null ? "" : dateTime) : getSimpleDistanceTime(context, millis);
    }

    public static String getSimpleDistanceTime(Context context, long millis) {
        long now = System.currentTimeMillis();
        long distance = now - millis;
        if (distance < MINUTE) {
            return "刚刚";
        }
        if (distance < HOUR) {
            return distance / MINUTE + "分钟前";
        }
        if (distance < 24 * HOUR) {
            return distance / HOUR + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(then.getTime());
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"; 0 when unreadable. */
    public static long convertDateStringToLong(String dateTime) {
        if (TextUtil.isEmpty(dateTime)) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateTime).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
