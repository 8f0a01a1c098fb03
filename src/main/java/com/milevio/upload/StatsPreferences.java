/*
 * Reads and writes statistics state in one private preferences file, and builds the JSON header
 * that describes device, channel and app version for uploads. Every setter uses commit, so the
 * value is on disk when the call returns. Getters fall back to defaults when nothing is stored: 0
 * for both states, interval 2 with type 1, an empty pending body and a time of 0.
 */
package com.milevio.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.talrabex.util.ChannelUtil;
import com.talrabex.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计状态存储：上传数据的header，新增/激活状态及其时间
 */
public class StatsPreferences {
	private static final String PREF_NAME = "tj2345_state";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 上传数据的header：设备、渠道和应用版本
	 */
	public static JSONObject getHeader(Context context) {
		JSONObject header = new JSONObject();
		// Keys are added in order and the first exception stops the rest. A failed package lookup
		// therefore leaves out version, version_code, os, os_version and model. Keys whose value
		// is null are not added by org.json.
		try {
			header.put("uid", DeviceInfo.getUid(context));
			header.put("uuid", DeviceInfo.getUuid(context));
			header.put("imei", DeviceInfo.getImei(context));
			header.put("iccid", DeviceInfo.getSimIccid(context));
			header.put("operator", DeviceInfo.getOperator(context));
			header.put("mac", DeviceInfo.getMacAddress(context));
			header.put("android_id", DeviceInfo.getAndroidId(context));
			header.put("resolution", DeviceInfo.getResolution(context));
			header.put("app_type", DeviceInfo.getAppType(context));
			header.put("channel", ChannelUtil.getMainChannel(context));
			header.put("package", context.getPackageName());
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			header.put("version", pi.versionName);
			header.put("version_code", pi.versionCode);
			header.put("os", "android");
			header.put("os_version", Build.VERSION.RELEASE);
			header.put("model", Build.MODEL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return header;
	}

	public static JSONObject getProjectHeader(Context context, String project) {
		// Each call builds a fresh header, so adding project never alters an object another caller
		// holds.
		JSONObject header = getHeader(context);
		try {
			header.put("project", project);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}

	public static int getActivateState(Context context) {
		return prefs(context).getInt("activate_state", 0);
	}

	public static void setActivateState(Context context, int state) {
		prefs(context).edit().putInt("activate_state", state).commit();
	}

	public static int getAppStartState(Context context) {
		return prefs(context).getInt("app_start_state", 0);
	}

	public static void setAppStartState(Context context, int state) {
		prefs(context).edit().putInt("app_start_state", state).commit();
	}

	/**
	 * 服务端返回的激活间隔及其类型（1 按天）
	 */
	public static void saveNewActivate(Context context, int newActivate, int naiType) {
		prefs(context).edit().putInt("new_activate_interval", newActivate).putInt("new_activate_type", naiType).commit();
	}

	public static int getNewActivateInterval(Context context) {
		return prefs(context).getInt("new_activate_interval", 2);
	}

	public static int getNewActivateType(Context context) {
		return prefs(context).getInt("new_activate_type", 1);
	}

	/**
	 * 发送失败的启动/激活body，下次发送时作为参数
	 */
	public static void savePendingBody(Context context, String body) {
		prefs(context).edit().putString("pending_body", body).commit();
	}

	public static String getPendingBody(Context context) {
		// An empty string means no failed body is waiting.
		return prefs(context).getString("pending_body", "");
	}

	/** 新增时间（秒），由新增发送成功时服务端时间得到 */
	public static void setActivateTime(Context context, long seconds) {
		prefs(context).edit().putLong("activate_time", seconds).commit();
	}

	/**
	 * Reads the activate_time key that setActivateTime writes, in seconds; 0 means none was
	 * stored.
	 */
	public static long getNewUserTime(Context context) {
		return prefs(context).getLong("activate_time", 0);
	}

	public static void setNewActivateTime(Context context, long seconds) {
		prefs(context).edit().putLong("new_activate_time", seconds).commit();
	}
}
