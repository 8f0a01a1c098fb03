/*
 * Static helpers for statistics state: network checks through ConnectivityManager, and
 * install-state and restart flags in PrefsHelper's default preferences. There is also an
 * elapsed-time check against an install time, manifest meta-data lookup, a SIM operator type and a
 * uuid file on external storage. The send_success flag and the uuid file together decide the
 * install state.
 */
package com.talrabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 网络、运营商及统计状态（新增/激活/状态恢复）
 */
public class DeviceStateUtil {
	/** 保存在外部存储的uuid，卸载重装后仍在，据此判断状态恢复 */
	private static final String UUID_FILE = ".tj2345/uuid";
	/** 保存uuid时加在前面的5位前缀，读取时去掉 */
	private static final String UUID_PREFIX = "tj23_";

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Available means the network could be used; connected means it already is.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 1 新安装；2 已发送成功过；3 状态恢复（本地数据已清，外部存储仍有uuid）
	 */
	public static int getStateCode(Context context) {
		// send_success wins: once set, 2 is returned even if the uuid file exists. Otherwise a
		// non-empty stored uuid gives 3 and none gives 1.
		if (PrefsHelper.getDefaultPrefs(context).getBoolean("send_success", false)) {
			return 2;
		}
		return getStoredUuid().length() > 0 ? 3 : 1;
	}

	public static void markSendSuccess(Context context) {
		// commit() writes synchronously, so the flag is stored when this returns.
		PrefsHelper.getDefaultPrefs(context).edit().putBoolean("send_success", true).commit();
	}

	public static int getRestartStarted(Context context) {
		return PrefsHelper.getDefaultPrefs(context).getInt("restart_started", 0);
	}

	public static void setRestartStarted(Context context) {
		PrefsHelper.getDefaultPrefs(context).edit().putInt("restart_started", 1).commit();
	}

	public static int getRestartActivated(Context context) {
		return PrefsHelper.getDefaultPrefs(context).getInt("restart_activated", 0);
	}

	public static void setRestartActivated(Context context) {
		PrefsHelper.getDefaultPrefs(context).edit().putInt("restart_activated", 1).commit();
	}

	/**
	 * 新增时间（秒）起是否已过激活间隔；type为1时间隔按天，否则按小时
	 */
	public static boolean isIntervalReached(long newUserTime, long interval, int type) {
		// A non-positive install time gives false.
		if (newUserTime <= 0) {
			return false;
		}
		long unit = type == 1 ? 24 * 3600 : 3600;
		// Times are in seconds. Interval 2 with type 1 needs 2 × 86400 = 172800 s since
		// newUserTime.
		return System.currentTimeMillis() / 1000 - newUserTime >= interval * unit;
	}

	public static String getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				// String.valueOf turns numeric meta-data into text. A missing key or any lookup
				// failure gives an empty string.
				return String.valueOf(info.metaData.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 1 移动；2 联通；3 电信；0 未知
	 */
	public static int getSimOperatorType(Context context) {
		String operator = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			operator = tm.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Switching on a null String would throw, so null is handled first. A failed lookup leaves
		// the empty string, which falls to 0.
		if (operator == null) {
			return 0;
		}
		switch (operator) {
			case "46000": case "46002": case "46004": case "46007": case "46008":
				return 1;
			case "46001": case "46006": case "46009":
				return 2;
			case "46003": case "46005": case "46011":
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * Returns the first line as written, or an empty string when the file is missing, empty or
	 * unreadable.
	 */
	public static String getStoredUuid() {
		File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
		if (!file.exists()) {
			return "";
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = reader.readLine();
			return line == null ? "" : line;
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Overwrites any earlier file, and write failures reach the caller. After a successful write,
	 * getStateCode returns 3 until send_success is set.
	 */
	public static void storeUuid(String uuid) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(UUID_PREFIX + uuid);
		}
	}
}
