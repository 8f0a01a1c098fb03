/*
 * Counts how long the device has been online and, once that total passes a configured number of
 * hours, posts a single arrival record to the statistics server. Boot, connectivity and its own
 * alarm broadcasts drive it. onReceive reloads the interval. accumulateNetworkTime and
 * updateSendTimer add elapsed online time to send_time_sum in the preferences from PrefsHelper.
 * updateSendTimer then either calls sendArriveData or re-arms the alarm through scheduleAlarm.
 * Once the flag under SENT_FLAG_KEY is stored as true, every onReceive branch does nothing.
 */
package com.talrabex.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.milevio.net.RequestSender;
import com.milevio.upload.AppConfig;
import com.milevio.upload.StatsPreferences;
import com.talrabex.util.DateUtil;
import com.talrabex.util.DeviceStateUtil;
import com.talrabex.util.Logger;
import com.talrabex.util.PrefsHelper;
import com.talrabex.util.ServerConfig;
import com.talrabex.util.SignUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsReceiver extends BroadcastReceiver {

	public static final String LOG_TAG = "InCommingReceiver";
	@SuppressWarnings("unused")
	private Intent alarmIntent;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	public static final String SENT_FLAG_KEY = "sys_data_issended";
	public static final int SHORT_DELAY = 30 * 1000; // 30 seconds
	public static final int ONE_HOUR = 60 * 60 * 1000; //单位毫秒
	/**
	 * Static, so it is shared by every instance; onReceive overwrites it on each broadcast before
	 * updateSendTimer compares the total against it.
	 */
	public static int intervalMillis = ONE_HOUR;
	public static final int RETRY_DELAY = SHORT_DELAY;
	public static final int POLL_DELAY = SHORT_DELAY;
	public static final int MEDIUM_DELAY = 2 * 60 * 1000; // 2 minutes
	public static final int LONG_DELAY = 3 * 60 * 1000; // 3 minutes
	/**
	 * Written by the upload thread in sendArriveData and returned by that method; the lasting
	 * record of success is the preference under SENT_FLAG_KEY.
	 */
	private boolean sent = false;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// An actionless broadcast returns here. Otherwise the next line reloads the interval in
		// int milliseconds, e.g. 24 configured hours give 86,400,000.
		if(TextUtils.isEmpty(action)) return;
		//根据配置的小时数决定上传的时间间隔
		intervalMillis = AppConfig.getUploadIntervalHours(context) * ONE_HOUR;
		SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			//开机成功，如果没有发送过系统数据，就设置闹钟
			boolean isSended = preferences.getBoolean(SENT_FLAG_KEY, false);
			if (!isSended) {
				// Right after boot nothing has been counted yet, so the alarm is set one full
				// interval ahead; its broadcast later lands in the third branch.
				scheduleAlarm(context,intervalMillis);
			}
		}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!preferences.getBoolean(SENT_FLAG_KEY, false)) {
				//监听网络变化，统计连接时间sendTimeSum
				accumulateNetworkTime(context);
				// Runs after accumulateNetworkTime, so it reads the start time and total that
				// method just stored, adds the span since that start, and decides between sending
				// and re-arming.
				updateSendTimer(context);
			}
		}else if(action.equals("com.statistic2345." + context.getPackageName())){
			boolean isSended = preferences.getBoolean(SENT_FLAG_KEY, false);
			if (!isSended) {
				updateSendTimer(context);
			}
		}

	}
	
	private void scheduleAlarm(Context context, int delay) { 
		long current = System.currentTimeMillis();
		Logger.logError(LOG_TAG, "" + DateUtil.formatTime(current,"yyyy-MM-dd HH:mm")+"" + delay);
		alarmIntent = new Intent("com.statistic2345." + context.getPackageName());
		// Request code 0 with the same action gives the same PendingIntent on every call, so
		// AlarmManager.set replaces any earlier alarm instead of adding another; RTC_WAKEUP fires
		// at wall-clock time even while the device sleeps.
		pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, current + delay, pendingIntent);
	}

	
	/**
	 *sendTimeSum值的得到有两种情况，一是在网络从没有连接过变成有连接时
	 * 从SharedPreferences中读取他的数据，并设置open_network_time为当前系统时间；
	 * 二是先接收广播再都连接变成无连接，这时要sendTimeSum增加，
	 * 增加的值为当前系统时间减去open_network_time;
	 */
	private void accumulateNetworkTime(Context context) {
		SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
		Editor editor = preferences.edit();
		long curTime = System.currentTimeMillis();
		long sendTimeSum = preferences.getLong("send_time_sum", 0);
		long START_TIME = curTime;
		long openNetworkTime = preferences
				.getLong("open_network_time", START_TIME);
		// When connected and available, only the start time moves to now. When available but not
		// connected, the span since the stored start is added and the start stays; a missing start
		// defaults to now and adds 0. When neither holds, nothing is written.
		if (DeviceStateUtil.isNetworkConnected(context) && DeviceStateUtil.isNetworkAvailable(context)) {
			editor.putLong("open_network_time", START_TIME);
		} else {
			if (DeviceStateUtil.isNetworkAvailable(context)) {
				editor.putLong("send_time_sum", curTime - openNetworkTime + sendTimeSum);
			}
		}
		// The logged figure, in seconds, is the would-be total even when the branch above stored
		// nothing.
		Logger.logError(LOG_TAG, "更新累计联网时间" + (curTime - openNetworkTime + sendTimeSum)/1000);
		editor.commit();
	}
	/**
	 * 更新累计联网时间，决定发送到达数据或重新设置闹钟
	 * @param context
	 */
	private void updateSendTimer(final Context context) {
		Logger.logDebug(LOG_TAG, "sendArriveData");
		long sendTimeSum = PrefsHelper.getDefaultPrefs(context).getLong("send_time_sum", 0);
		long curTime = System.currentTimeMillis();
		long openNetworkTime = PrefsHelper.getDefaultPrefs(context).getLong("open_network_time", curTime);
		// A missing start time defaults to now and adds 0, e.g. a sum of 3,600,000 with a start
		// 600,000 ms ago becomes 4,200,000.
		sendTimeSum = sendTimeSum + (curTime - openNetworkTime);
		Editor editor = PrefsHelper.getDefaultPrefs(context).edit().putLong("send_time_sum", sendTimeSum);
		boolean connected = DeviceStateUtil.isNetworkConnected(context);
		// The time just added is counted from now on; offline, nothing is counted until the network
		// comes back and sets the start again.
		if (connected) {
			editor.putLong("open_network_time", curTime);
		} else {
			editor.remove("open_network_time");
		}
		editor.commit();
		boolean isNet = DeviceStateUtil.isNetworkAvailable(context);
		//如果联网时间大于设置时间并联网成功,就发送到达数据，否则按剩余间隔重新设置闹钟
		if (sendTimeSum > intervalMillis && isNet && connected) {
			if(!sendArriveData(context)){
				scheduleAlarm(context,ONE_HOUR);
			}
		} else {
			//获得离起始上传时间的时间间隔
			int delay = (int) (intervalMillis - sendTimeSum);
			if(delay <= 0){
				//异常逻辑，一般不会这样，重新设置间隔 一小时进行备份，以防万一
				delay = ONE_HOUR;
			}
			scheduleAlarm(context,delay);
		}
	}
	
	/**
	 * 发送到达数据
	 * @param context
	 */
	private boolean sendArriveData(final Context context){
		System.out.println("发送到达数据");
		JSONObject header = StatsPreferences.getHeader(context);
		String sendTimeSum = "" + PrefsHelper.getDefaultPrefs(context).getLong("send_time_sum", 0);
		//创建具体的DATA
		JSONObject data = new JSONObject(); 
		JSONObject other = new JSONObject();
		JSONObject allData = new JSONObject();
		// Builds {header, other: {sys_arrive: [{sys_arrive, date}]}}, with the total as a decimal
		// string of milliseconds and the date formatted in GMT+8.
		try {
			data.put("sys_arrive", sendTimeSum);
			data.put("date", DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
			JSONArray arr = new JSONArray();
			arr.put(data);
			other.put("sys_arrive", arr);
			allData.put("header", header);
			allData.put("other", other);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			final String appKey = AppConfig.getConfigValue(context, "app_key");
			String projectName = AppConfig.getConfigValue(context, "project_name");
			// The project name is appended after the JSON text; this whole string is what
			// xorEncode signs, and only the resulting sign is passed to postData.
			String content =  allData.toString() + projectName;
			if (content != null) {
				Logger.logDebug(LOG_TAG, "发送到达统计数据内容：" + content);
				List<NameValuePair> mParams = new ArrayList<NameValuePair>();
				mParams.add(new BasicNameValuePair("project", projectName ));
				final String sign = SignUtil.xorEncode(appKey, content);
				mParams.add(new BasicNameValuePair("data", content));
				// The request runs off the calling thread; a reply with status true stores
				// SENT_FLAG_KEY, which switches off every onReceive branch.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						try{
							String result = RequestSender.getInstance().postData(ServerConfig.SESSION_URL, ServerConfig.SEND_DATA_URL,sign, context);
							Logger.logDebug(LOG_TAG, "发送到达统计 返回结果:" + result);
							JSONObject json = new JSONObject(result);
							boolean status = json.getBoolean("status");
							Logger.logDebug(LOG_TAG, "解析后状态：status:" + status );
							sent = status;
							PrefsHelper.getDefaultPrefs(context).edit().putBoolean(SENT_FLAG_KEY, status).commit();
							}catch(Exception e){
								e.printStackTrace();
							}
					}
				}).start();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// The worker runs concurrently, so this returns the field as it stands at this moment,
		// which need not reflect the outcome of this request.
		return sent;
	}
	

	

}
