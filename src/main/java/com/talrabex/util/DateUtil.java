/*
 * Formats times and dates as strings in the GMT+8 zone with a Simplified Chinese locale. Also
 * stores activation timestamps, in seconds, through StatsPreferences, optionally cut back to the
 * start of their day.
 */
package com.talrabex.util;

import android.content.Context;

import com.milevio.upload.StatsPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {   
    /**
     *格式化时间
     * 
     * @param time
     * @param format(yyyy-MM-dd HH:mm:ss)
     * @return
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format,
                Locale.SIMPLIFIED_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date(time));
    }
    
    public static String formatDate(Date date, String format) {
		try {
	        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE);
	        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	        return formatter.format(date);
		} catch (NumberFormatException e) {
			return "";
		}
	}
   
    
    /**
     * 保存激活时间（按天取整）
     * @param mContext
     * @param timeStamp
     */
    public static void saveActivateTime(Context mContext, long timeStamp) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Rounds down to midnight by formatting to yyyy-MM-dd and parsing the result back.
			// Both steps use the default time zone, unlike the GMT+8 formatters above. The input
			// is in seconds, hence the multiply and divide by 1000.
			Date date = df.parse(df.format(new Date(timeStamp * 1000)));
			timeStamp = date.getTime() / 1000;
			StatsPreferences.setActivateTime(mContext, timeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
			//解析失败时直接保存原时间戳
			StatsPreferences.setActivateTime(mContext, timeStamp);
		}
	}
    /**
     * 
     * @param context
     * @param timeStamp
     * @param uploadType 为1时按天取整
     */
    public static void saveNewActivateTime(Context context, long timeStamp,int uploadType) {
    	try {
			long formatTimeStamp = timeStamp;
			// Only uploadType 1 truncates to the day; any other value stores the timestamp
			// unchanged.
			if (uploadType == 1) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date = df.parse(df.format(new Date(timeStamp * 1000)));
				formatTimeStamp = date.getTime() / 1000;
			}
			StatsPreferences.setNewActivateTime(context, formatTimeStamp);
			Logger.logDebug("TJStatistics", "formatAppNewActivateTimeStamp==" + formatTimeStamp);
		} catch (ParseException e) {
			//解析失败时直接保存原时间戳
			StatsPreferences.setNewActivateTime(context, timeStamp);
		}
	}
}
