/*
 * Stateless helpers that turn epoch times, durations in seconds and dates into display strings,
 * mostly in Chinese or dash-separated patterns, plus two date comparisons and a decimal rounder.
 * Each method builds a fresh SimpleDateFormat or DecimalFormat per call, so no formatter is shared
 * between threads. Date formatters use the default time zone, and patterns without an explicit
 * Locale use the device default locale. formatUnixDate, minutesSince and the duration formatters
 * take seconds; the other timestamp methods take milliseconds.
 */
package com.qm.library.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * describe: Time utils
 */

public class TimeUtils {

    public static String getChineseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return sdf.format(new Date());
    }

    public static String formatChineseDate(java.sql.Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return sdf.format(date);
    }

    public static String getCurrentDateTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        return t1;
    }

    public static String formatTimeOfDay(long time) {
        // A 24-hour clock: 13:05:09 formats as "13-05-09".
        SimpleDateFormat format = new SimpleDateFormat("HH-mm-ss");
        Date data = new Date(time);
        String dataTime = format.format(data);
        return dataTime;
    }

    public static String formatTimestamp(long time, String formatStr) {
        SimpleDateFormat format;
        Date date;
        // A time of zero or below means now, so formatTimestamp(0, "yyyy") gives the current year.
        // An invalid formatStr throws IllegalArgumentException from SimpleDateFormat.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        format = new SimpleDateFormat(formatStr);
        date = new Date(time);
        return format.format(date);
    }

    public static String formatDurationColon(int seconds) {
        int h, m, s;
        String dataTime;
        // Seconds are split by integer division. For 3725, h=1, m=2 and s=5, giving "01:02:05";
        // under an hour only minutes and seconds show, so 125 gives "02:05". Hours are not capped,
        // so 360000 gives "100:00:00".
        h = seconds / 3600;
        m = (seconds % 3600) / 60;
        s = (seconds % 3600) % 60;
        if (seconds >= 3600) {
            dataTime = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            dataTime = String.format("%02d:%02d", m, s);
        }
        return dataTime;
    }

    public static String formatDurationChinese(int seconds) {
        int h, m, s;
        String dataTime;
        // Same split as formatDurationColon, so 3725 gives "01小时02分05秒" and 125 gives "02分05秒".
        h = seconds / 3600;
        m = (seconds % 3600) / 60;
        s = (seconds % 3600) % 60;
        if (seconds >= 3600) {
            dataTime = String.format("%02d小时%02d分%02d秒", h, m, s);
        } else {
            dataTime = String.format("%02d分%02d秒", m, s);
        }
        return dataTime;
    }

    public static String formatLongDurationChinese(long seconds) {
        long d;
        long h;
        long m;
        long s;
        String dataTime;
        // From one day up, seconds are dropped: 90061 gives d=1, h=1 and m=1, or "01天01小时01分钟". m
        // and s come from seconds % 3600, which already excludes whole days and hours.
        d = seconds / 86400;
        h = (seconds % 86400) / 3600;
        m = (seconds % 3600) / 60;
        s = (seconds % 3600) % 60;
        if (seconds >= 86400) {
            dataTime = String.format("%02d天%02d小时%02d分钟", d, h, m);
        } else if (seconds >= 3600) {
            dataTime = String.format("%02d小时%02d分钟%02d秒", h, m, s);
        } else {
            dataTime = String.format("%02d分钟%02d秒", m, s);
        }
        return dataTime;
    }

    public static String formatLongDurationColon(long seconds) {
        long h, m, s;
        String dataTime;
        h = seconds / 3600;
        m = (seconds % 3600) / 60;
        s = (seconds % 3600) % 60;
        if (seconds >= 3600) {
            dataTime = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            dataTime = String.format("%02d:%02d", m, s);
        }
        return dataTime;
    }

    public static String toHourMinute(String strDate) {
        if (TextUtils.isEmpty(strDate)) {
            return "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");

            String str = "";

            try {
                // Keeps the hour and minute of an "HH:mm:ss" string, so "08:30:15" becomes
                // "08:30". Input that doesn't parse gives "" after the stack trace is printed.
                str = format1.format(format.parse(strDate));
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            return str;
        }

    }

    public static boolean isSameDay(long time0, long time1) {
        try {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(time0);
            int y0 = calendar.get(Calendar.YEAR);
            int d0 = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(time1);
            int y1 = calendar.get(Calendar.YEAR);
            int d1 = calendar.get(Calendar.DAY_OF_YEAR);

            // Both times are read in the default time zone; a matching year and day-of-year means
            // the same calendar day.
            return (y0 == y1) && (d0 == d1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static String getChineseShortDate() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        return format.format(new Date(time));
    }


    public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;


    public static String minutesSince(long lastTime) {
        // lastTime is in seconds. Elapsed seconds are truncated to whole minutes, so 119 s gives
        // "1", and a lastTime in the future gives a negative count.
        long sinceTime = System.currentTimeMillis() / 1000 - lastTime;
        return String.valueOf(sinceTime / 60); // return minutes
    }

    public static double formatDecimal(Double d, String formatStr) {
        // Negative input is clamped to 0.0 before formatting. With "0.00", 1.256 formats as "1.26"
        // and parses back to 1.26; US symbols keep '.' as the decimal separator so that
        // parseDouble accepts the text.
        double result = d;
        if (d < 0) {
            result = 0.0;
        }
        NumberFormat format = new DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));

        try {
            result = Double.parseDouble(format.format(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isDateEqual(Date d1, String d2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // d2 must exactly match the "yyyy-MM-dd" form of d1, zero padding included; an empty or
        // null d2 gives false.
        return !TextUtils.isEmpty(d2) && d2.equals(format.format(d1).toString());
    }

    public static String formatDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(date);
    }

    /**
     * 格式化Unix时间戳
     *
     * @param date unix 时间戳
     * @return yyyy-mm-dd 时间格式字符串
     */
    public static String formatUnixDate(long date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // date is in seconds and is converted to milliseconds; format accepts the Long as a
        // Number, so 86400 gives "1970-01-02" in a time zone at or east of UTC.
        return df.format(date * 1000);
    }


    /**
     * 将毫秒时间格式化为 yyyy-MM-dd HH:mm 格式
     *
     * @param dateMillis 毫秒格式时间
     * @return 格式化时间
     */

    public static String formatMinute(long dateMillis) {
        Date d = new Date(dateMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formatTime = format.format(d);
        return formatTime;
    }

}
