/*
 * Formats times for display, producing relative ages for comments, dates from a pattern and mm:ss
 * durations.
 */
package com.obnenia.autofm.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Comment time from epoch milliseconds: 刚刚, N分钟前, N小时前, N天前 (under 7 days), then
     * yyyy-MM-dd.
     */
    public static String getCommentTime(long ms) {
        // Example: a time 90 minutes ago gives a diff of 5400000, which is past HOUR, so 5400000 /
        // 3600000 truncates to "1小时前". A time in the future gives a negative diff and "刚刚".
        long diff = System.currentTimeMillis() - ms;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return getDateToString(ms, "yyyy-MM-dd");
    }

    public static String getDateToString(long ms, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Milliseconds as "mm:ss", e.g. 310000 gives "05:10".
     */
    public static String getMinuteString(int ms) {
        int seconds = ms / 1000;
        // Minutes are not capped at 59, so 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
