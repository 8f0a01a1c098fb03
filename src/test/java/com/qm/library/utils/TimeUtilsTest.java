package com.qm.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The duration and date formats that the me tab, the player and the user info screen show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilsTest {

    @Test
    public void colonDurationAddsHoursOnlyFromOneHourAndDoesNotCapThem() {
        assertEquals("02:05", TimeUtils.formatDurationColon(125));
        assertEquals("01:02:05", TimeUtils.formatDurationColon(3725));
        assertEquals("25:00:00", TimeUtils.formatLongDurationColon(90000));
    }

    @Test
    public void learningTimeDropsSecondsFromOneDay() {
        assertEquals("00分钟59秒", TimeUtils.formatLongDurationChinese(59));
        assertEquals("01小时00分钟01秒", TimeUtils.formatLongDurationChinese(3601));
        assertEquals("01天01小时01分钟", TimeUtils.formatLongDurationChinese(90061));
        assertEquals("01小时01分01秒", TimeUtils.formatDurationChinese(3661));
    }

    @Test
    public void birthdayAndClockFormats() {
        assertEquals("1990年03月07日", TimeUtils.formatChineseDate(java.sql.Date.valueOf("1990-03-07")));
        assertEquals("08:30", TimeUtils.toHourMinute("08:30:00"));
        assertEquals("", TimeUtils.toHourMinute("8.30"));
        assertEquals("", TimeUtils.toHourMinute(null));
        java.util.Calendar afternoon = java.util.Calendar.getInstance();
        afternoon.set(2026, 11, 16, 13, 5, 9);
        assertEquals("13-05-09", TimeUtils.formatTimeOfDay(afternoon.getTimeInMillis()));
    }
}
