/*
 * Entry point for page session tracking, event recording and configuration values from manifest
 * meta-data. Each activity calls onResume and onPause in pairs. onResume keeps the stored session
 * id unless the app was away longer than 30 seconds, and onPause records that session's end in
 * StatsStore. The nd and ad values share one preferences file with StatsPreferences.
 */
package com.milevio.upload;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.b.c.session.StatsStore;
import com.talrabex.util.DeviceInfo;
import com.talrabex.util.DeviceStateUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 统计SDK入口：页面的会话统计、事件打点、配置值（manifest meta-data app_key、project_name）
 */
public class AppConfig {
	/** 事件写入与数据发送共用的锁 */
	public static final Object lock = new Object();
	/**
	 * It has a single worker thread, so submitted tasks run one at a time in submission order.
	 */
	public static final Executor executor = Executors.newSingleThreadExecutor();
	/** 离开应用不超过此时长再回来，仍是同一会话 */
	public static final long SESSION_INTERVAL_MILLIS = 30 * 1000;
	/** 到达统计默认的联网累计小时数 */
	public static final int DEFAULT_UPLOAD_INTERVAL_HOURS = 24;

	public static String getConfigValue(Context context, String name) {
		return DeviceStateUtil.getMetaDataValue(context, name);
	}

	public static int getUploadIntervalHours(Context context) {
		String hours = getConfigValue(context, "upload_interval_hours");
		// An absent or empty value gives 24 hours; a non-numeric value throws
		// NumberFormatException to the caller.
		return TextUtils.isEmpty(hours) ? DEFAULT_UPLOAD_INTERVAL_HOURS : Integer.parseInt(hours);
	}

	public static void setNd(Context context, int nd) {
		context.getSharedPreferences("tj2345_state", Context.MODE_PRIVATE).edit().putInt("nd", nd).commit();
	}

	public static void setAd(Context context, int ad) {
		context.getSharedPreferences("tj2345_state", Context.MODE_PRIVATE).edit().putInt("ad", ad).commit();
	}

	/** 上次发送失败时保存的新增body */
	public static String getStartParam(Context context) {
		return StatsPreferences.getPendingBody(context);
	}

	/** 上次发送失败时保存的激活body */
	public static String getActivateParam(Context context) {
		return StatsPreferences.getPendingBody(context);
	}

	/**
	 * 页面可见：离开超过会话间隔（或从未有会话）时开始新会话，上一会话入库并发送
	 */
	public static void onResume(Activity activity) {
		Context context = activity.getApplicationContext();
		String session = StatsStore.getSessionId(context);
		// Example: a page paused at time t and resumed 20 seconds later keeps its session, while
		// one resumed 45 seconds later gets a new timestamp id. An empty stored id always starts a
		// new session.
		if (TextUtils.isEmpty(session)
				|| System.currentTimeMillis() - StatsStore.getAppEndStamp(context) > SESSION_INTERVAL_MILLIS) {
			session = DeviceInfo.getTimestampId();
		}
		StatsStore.updateAppStamp(context, session, true);
	}

	/** 页面不可见：记录会话结束时间 */
	public static void onPause(Activity activity) {
		Context context = activity.getApplicationContext();
		StatsStore.endSession(context, StatsStore.getSessionId(context));
	}

	/** 事件打点 */
	public static void recordEvent(Context context, String event) {
		StatsStore.recordEvent(context, event);
	}
}
