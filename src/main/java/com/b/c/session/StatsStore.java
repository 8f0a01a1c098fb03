/*
 * Keeps app usage statistics in several SharedPreferences files. One file holds the current
 * session's id, start, end and total time. Event click counts go in one file per event type, extra
 * counters in another, and error entries are read from a fourth. updateAppStamp starts or
 * continues a session and, when the id changes, hands the old session's times to a
 * LaunchInfoSender thread, while endSession extends the running total. The save methods add the
 * app's versionName to each key after a !@#$! separator, the get...Json methods split it back out
 * to build JSON, and the clear methods empty a whole file.
 */
package com.b.c.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.milevio.upload.AppConfig;
import com.talrabex.util.DateUtil;
import com.talrabex.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计存储引擎
 */
public class StatsStore {

	private static SharedPreferences preferences;
	private static final String PREF_NAME = "tongji2345_app_use";
	private static final String PREF_EVENT_NAME = "tj2345_event";
	private static final String PREF_EVENT_BACKGROUND_NAME = "tj2345_event_background";
	private static final String PREF_EVENT_READER_NAME = "tj2345_event_reader";
	private static final String PREF_OTHER_DATA_NAME = "tj2345_other";


	public static final String PREF_ERROR_DATA_NAME = "tj2345_error";

	/**
	 * Key of the current session id. app_start_stamp, app_end_stamp, app_total_stamp and the sent
	 * flag in the same file all belong to this session.
	 */
	private static final String KEY = "app_session_id";
	/**
	 * 此字段值为：0 未发送或未发送成功；1 发送成功
	 */
	private static final String KEY_IS_START_SENDED = "TJ_IS_START_SENDED";
	public static final int START_SENDED_DEFAULT = 0;
	public static final int START_SENDED_YES = 1;

	/**
	 * Reassigns the static field on each call and returns the session file for the given context.
	 */
	private static synchronized SharedPreferences getPreferences(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * Opens a named file in private mode. It is used for the event, extra and error files.
	 */
	private static synchronized SharedPreferences getNamedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 更新启动信息
	 */
	public static void updateAppStamp(final Context context,String sessionId, boolean forceSend) {
		if (context == null || TextUtils.isEmpty(sessionId)) {
			return;
		}
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		long oldstart = 0, oldend = 0, oldTotalTime = 0;
		boolean need_broadcast = false;
		int oldStartSended = 0;
		String oldSession = pref.getString(KEY, null);
		Logger.logError("TJStatistics","updateAppStamp:"+oldSession);
		// There are three cases. With no stored session, a send is marked and the file starts
		// fresh. With a different stored session, its values are read out and the file is wiped; a
		// send is marked only if start is positive and end is not before start. With the same
		// session, the stored times are kept and only extended.
		if (!TextUtils.isEmpty(oldSession)) {
			if (!sessionId.equals(oldSession)) {
				Logger.logDebug("TJStatistics","!sessionId.equals(oldSession)");
				oldstart = pref.getLong("app_start_stamp", 0);
				oldend = pref.getLong("app_end_stamp", 0);
				oldTotalTime = pref.getLong("app_total_stamp", 0);
				oldStartSended = pref.getInt(KEY_IS_START_SENDED,START_SENDED_DEFAULT);
				// The commit empties the file before the new values are written. The reads below
				// then see no start or end, so the new session starts at now with a total of 0.
				editor.clear().commit();
				Logger.logDebug("TJStatistics", "oldstart:" + oldstart + "\t oldend:" + oldend);
				if (oldstart > 0 && oldend >= oldstart) {
					need_broadcast = true;
				}
			}
		} else {
			need_broadcast = true;
			editor.clear().commit();
		}

		long curtime = System.currentTimeMillis();
		editor.putString(KEY, sessionId);

		// The start is written once per session; for a continuing session the stored start stays.
		if (pref.getLong("app_start_stamp", 0) == 0 && curtime > 0) {
			editor.putLong("app_start_stamp", curtime);
		}

		// With no stored end, the default is now, so the gap added below is zero.
		long endTime = pref.getLong("app_end_stamp", curtime);

		// The total grows by the time since the last stored end. For example, end 1000 and now
		// 4000 add 3000 and move the end to 4000. If now is before the stored end, total and end
		// are left as they are.
		if (curtime >= endTime) {
			long endTotalTime = pref.getLong("app_total_stamp", 0) + (curtime - endTime);
			editor.putLong("app_total_stamp", endTotalTime);
			editor.putLong("app_end_stamp", curtime);
		}
		editor.commit();
		if (need_broadcast) {
			// The sender gets the old session's values (a null id and zeros on a first run) and
			// the new id as the session whose log is sent.
			new LaunchInfoSender(context,oldSession,oldstart,oldend,oldTotalTime,oldStartSended,sessionId,forceSend).start();
		}
	}

	/**
	 * 获取sessionid对应的启动开始时间
	 */
	public static long getAppStartStamp(Context context,String currentId) {
		SharedPreferences pref = getPreferences(context);
		long time=0;
		//若会话id和启动时候获取的一致就返回时间,不一致立刻返回默认值
		String oldSession =   pref.getString(KEY, null);
		// Returns 0 unless currentId is the stored session, so a stale id never gets another
		// session's start.
		if(oldSession!=null && oldSession.equals(currentId)) {
			time =  pref.getLong("app_start_stamp", 0);
		}else{
			time = 0;
		}
		return time;
	}

	/**获取是否已经发送成功过的标识*/
	public static int getStartSendedFlag(Context context,String currentId){
		SharedPreferences pref = getPreferences(context);
		// currentId is not compared here. The flag goes back to 0 when updateAppStamp clears the
		// file for a new session.
		return pref.getInt(KEY_IS_START_SENDED,START_SENDED_DEFAULT);
	}

	/**
	 * 标注开始启动状态已经发送过（设置值为1:START_SENDED_YES）
	 */
	public static void markStartSended(final  Context context,final String currentId){
		SharedPreferences pref = getPreferences(context);
		//若会话id和启动时候获取的一致,才可标注成功发送
		String oldSession =   pref.getString(KEY, null);
		if(oldSession!=null && oldSession.equals(currentId)) {
			// commit writes synchronously on the calling thread, which is the sender thread when
			// called from LaunchInfoSender.
			pref.edit().putInt(KEY_IS_START_SENDED, START_SENDED_YES).commit();
			Logger.logError("TJStatistics","启动数据发送成功后,将TJ_IS_START_SENDED设置为1");
		}
	}

	public static long getAppEndStamp(Context context) {
		SharedPreferences pref = getPreferences(context);
		// Returns 0 when no end was ever stored. A stored end of 0 falls back to the start stamp,
		// which can itself be 0.
		if (pref.contains("app_end_stamp")) {
			long endTime = pref.getLong("app_end_stamp", 0);
			if (endTime == 0) {
				endTime = pref.getLong("app_start_stamp", 0);
			}
			return endTime;
		}
		return 0;
	}

	/**
	 * @param context
	 * 记录事件点击
	 */
	@Deprecated
	public static void recordEvent(final Context context, final String data) {
		// Runs on AppConfig.executor under AppConfig.lock, so saveEvent's read, increment and
		// write do not overlap other work holding that lock.
		AppConfig.executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AppConfig.lock) {
					saveEvent(context,data, Ev.EV_NORMAL_TYPE);
				}
			}
		});
	}

	/**
	 * @param context
	 * 记录小说相关事件点击
	 */
	public static void recordReaderEvent(final Context context, final String data){
		// Works like recordEvent, but the count goes into the reader events file.
		AppConfig.executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AppConfig.lock) {
					saveEvent(context,data, Ev.EV_READER_TYPE);
				}
			}
		});

	}

	/** 确保线程安全 */
	 public static void saveEvent(Context context, String data,int type) {
		 if (TextUtils.isEmpty(data)) {
			 return;
		 }
	 	SharedPreferences mPreferences;
		 // Any type other than background or reader falls into the normal events file.
		 switch (type){
			 case Ev.EV_BACKGROUND_TYPE :
				 mPreferences = getNamedPreferences(context,PREF_EVENT_BACKGROUND_NAME);
				 break;
			 case Ev.EV_READER_TYPE :
				 mPreferences = getNamedPreferences(context,PREF_EVENT_READER_NAME);
				 break;
			 case Ev.EV_NORMAL_TYPE :
			 default:
				 mPreferences = getNamedPreferences(context,PREF_EVENT_NAME);
				 break;
		 }
		 /** 添加 versionName 统计 */
		 String versionName = null;
		 try {
		     String packageName = context.getPackageName();
		     PackageInfo pi=context.getPackageManager().getPackageInfo(packageName, 0);
		     versionName = pi.versionName;
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 // The key becomes data!@#$!versionName, or data!@#$!empty when the version cannot be
		 // read, so each app version gets its own count.
		 if (TextUtils.isEmpty(versionName)) {
			 data = data + "!@#$!" + "empty";
		 } else {
			 data = data + "!@#$!" + versionName;
		 }

	    Editor editor = mPreferences.edit();
	    // Each call adds one; for example, a key stored as 3 becomes 4. There is no lock in this
	    // method, so concurrent callers must hold one around it.
	    if (mPreferences.contains(data)) {
        	int value = mPreferences.getInt(data, 0) + 1;
        	editor.putInt(data,value);
	    } else {
	        editor.putInt(data,1);
	    }
	     editor.commit();
	 }

    /**
	 * 确保线程安全
	 */
	public static void saveOtherData(Context context, Map<String, String> otherData) throws Exception {
		// Null or empty input writes nothing.
		if (context == null || otherData == null || otherData.size() == 0) {
			return;
		}
   		SharedPreferences mPreferences = getNamedPreferences(context,PREF_OTHER_DATA_NAME);
	    Editor editor = mPreferences.edit();
		Set<Map.Entry<String,String>> mapSet = otherData.entrySet();
		Iterator<Map.Entry<String,String>> it = mapSet.iterator();
		Map.Entry entry;
		while (it.hasNext()) {
			entry = it.next();
			String key = (String) entry.getKey();
			/** 添加 versionName 统计 */
			String versionName = null;
	        try {
	            String packageName = context.getPackageName();
	            PackageInfo pi=context.getPackageManager().getPackageInfo(packageName, 0);
	            versionName = pi.versionName;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (TextUtils.isEmpty(versionName)) {
	            key = key + "!@#$!" + "empty";
	        } else {
	            key = key + "!@#$!" + versionName;
	        }
	        
			String preValue = (String) entry.getValue();
			// Every value must parse as an int. A non-numeric or null value throws
			// NumberFormatException out of the method before commit, so none of the map is saved.
			int value = Integer.valueOf(preValue);
			// Incoming values are added to the stored count; for example, a stored 5 plus an
			// incoming "3" gives 8.
			if (!mPreferences.contains(key)) {
				editor.putInt(key, value);
			} else {
				editor.putInt(key, mPreferences.getInt(key, 0) + value);
			}
		}
	    editor.commit();
	}

	/**
	 * 编译出用户点击事件数据的json
	 */
	@Deprecated
	public static JSONArray getEventsJson(Context context) {
		return getEventsJsonByType(context, Ev.EV_NORMAL_TYPE);
	}

	/**
	 * 编译出点击事件数据的json
	 * @param type 事件类型
	 */
	public static JSONArray getEventsJsonByType(Context context, int type) {
		if (context == null) {
			return null;
		}
	 	SharedPreferences mPreferences;
		// Uses the same type-to-file mapping as saveEvent, so each type reads back the file it was
		// saved to.
		switch (type){
			case Ev.EV_BACKGROUND_TYPE :
				mPreferences = getNamedPreferences(context,PREF_EVENT_BACKGROUND_NAME);
				break;
			case Ev.EV_READER_TYPE :
				mPreferences = getNamedPreferences(context,PREF_EVENT_READER_NAME);
				break;
			case Ev.EV_NORMAL_TYPE :
			default:
				mPreferences = getNamedPreferences(context,PREF_EVENT_NAME);
				break;
		}
		Map<String, ?> eventMap = mPreferences.getAll();
		// Returns null, not an empty array, when the file has no entries.
		if (eventMap == null || eventMap.size() <= 0) {
			return null;
		}
		JSONObject obj;
		JSONArray array = new JSONArray();
		Set<? extends Entry<String, ?>> entrySet = eventMap.entrySet();
		Iterator<? extends Entry<String, ?>> it = entrySet.iterator();
		while (it.hasNext()) {
			obj = new JSONObject();
			Entry<String, ?> entry = it.next();
			/** 兼容处理集合中某个key-value非法的情况 */
			try {
				if (!TextUtils.isEmpty(entry.getKey())) {
					// Entries with a count of 1000000 or more are left out of the array but stay
					// in the file.
					if ((Integer) entry.getValue() >= 1000000) {
						continue;
					}
					String versionName = "";
					String key = null;
					try {
						key = (String) entry.getKey();
					    // A key such as click!@#$!2.1 gives actionID click and version 2.1. When
					    // the version part is empty, no version field is added.
					    String[] keyArr = key.split("!@#\\$!");
					    if (keyArr.length == 2) {
					    	key = keyArr[0];
					    	if (!"empty".equals(keyArr[1])) {
					    		versionName = keyArr[1];
					    	}
					    }
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					if (!TextUtils.isEmpty(versionName)) {
						obj.put("version", versionName);
					}
					if (!TextUtils.isEmpty(key)) {
				        /** 此处兼容处理之前带 versionName 的事件点统计数据 */
				        if (key.contains("!@#$!")) {
				        	key = key.substring(0, key.indexOf("!@#$!"));
				        }
						obj.put("actionID", key);
					}
					// count is the stored value as it is.
					obj.put("count", entry.getValue());
					array.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 编译出用户附加数据的json
	 */
	public static JSONObject getOtherDataJson(Context context) {
		if (context == null) {
			return null;
		}
   		SharedPreferences mPreferences = getNamedPreferences(context,PREF_OTHER_DATA_NAME);
		Map<String, ?> eventMap = mPreferences.getAll();
		if (eventMap == null || eventMap.size() <= 0) {
			return null;
		}
		JSONObject main = new JSONObject();
		JSONArray array;
		JSONObject obj;
		Set<? extends Entry<String, ?>> entrySet = eventMap.entrySet();
		Iterator<? extends Entry<String, ?>> it = entrySet.iterator();
		while (it.hasNext()) {
			array = new JSONArray();
			obj = new JSONObject();
			Entry<String, ?> entry = it.next();
			String key = entry.getKey();
			try {
	
				// Each key gets its own array under main. For example, pv!@#$!2.1 with count 4
				// gives main.pv = [{pv:4, version:2.1, date:now}].
				int count = (Integer) entry.getValue();
				if (!TextUtils.isEmpty(key) && count != 0) {
					try{
						String[] strArr = key.split("!@#\\$!");
						if (strArr.length == 2) {
							obj.put(strArr[0], count);
							if (!"empty".equals(strArr[1])) {
								obj.put("version", strArr[1]);
							}
							key = strArr[0];
						} else {
							obj.put(key, count);
						}
					}catch(Exception e){
						obj.put(key, count);
						e.printStackTrace();
					}
					// date is the time the JSON is built, not the time the count was stored.
					obj.put("date", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
					array.put(obj);
				}
				// This also runs when the count is 0 or the key is empty, so such keys map to an
				// empty array.
				main.put(key, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return main;
	}

	/**
	 * 编译用户单次错误日志json
	 */
	public static JSONArray getErrorDataJson(Context context) {
		if (context == null) {
			return null;
		}
   		SharedPreferences mPreferences = getNamedPreferences(context,PREF_ERROR_DATA_NAME);
		Map<String, ?> errorDataMap = mPreferences.getAll();
		if (errorDataMap == null || errorDataMap.size() <= 0) {
			return null;
		}
		JSONObject obj;
		JSONArray array = new JSONArray();
		Set<? extends Entry<String, ?>> entrySet = errorDataMap.entrySet();
		Iterator<? extends Entry<String, ?>> it = entrySet.iterator();
		while (it.hasNext()) {
			Entry<String, ?> entry = it.next();
			/** 兼容处理集合中某个key-value非法的情况 */
			try {
				String key = (String) entry.getKey();
				// Keys and values are read as strings. Entries with an empty key or value are
				// skipped.
				String value = (String) entry.getValue();
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					obj = new JSONObject();
					// date and time are both taken when the JSON is built.
					obj.put("date", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
					obj.put("time", DateUtil.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
					// A value that splits into exactly three parts gives msg, tag and version,
					// with empty standing in for a missing tag or version. Anything else goes
					// whole into msg, and the key goes into msgMD5 unchanged.
					String[] arr = value.split("!@#\\$!");
					if (arr.length == 3) {
						if (!TextUtils.isEmpty(arr[0])) {
							obj.put("msg", arr[0]);
						}
						if (!TextUtils.isEmpty(arr[1]) && !"empty".equals(arr[1])) {
							obj.put("tag", arr[1]);
						}
						if (!TextUtils.isEmpty(arr[2]) && !"empty".equals(arr[2])) {
							obj.put("version", arr[2]);
						}
					} else {
						obj.put("msg", value);
					}
					obj.put("msgMD5", key);
					array.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 确保线程安全 清空所有用户点击事件数据
	 */
	@Deprecated
	public static void clearEvents(Context context) {
		clearEventsByType(context, Ev.EV_NORMAL_TYPE);
	}

	/**
	 * 确保线程安全
	 * 按照类型清空所有用户点击事件数据
	 * @param type 事件类型
	 */
	public static void clearEventsByType(Context context, int type) {
		if (context == null) {
			return;
		}
	 	SharedPreferences mPreferences;
		 // Uses the same mapping as saveEvent, so an unknown type clears the normal events file.
		 switch (type){
			 case  Ev.EV_BACKGROUND_TYPE :
				 mPreferences = getNamedPreferences(context,PREF_EVENT_BACKGROUND_NAME);
				 break;
			 case Ev.EV_READER_TYPE :
				 mPreferences = getNamedPreferences(context,PREF_EVENT_READER_NAME);
				 break;
			 case Ev.EV_NORMAL_TYPE :
			 default:
				 mPreferences = getNamedPreferences(context,PREF_EVENT_NAME);
				 break;
		 }

	     Editor editor = mPreferences.edit();
	     // Removes every entry in the file, including any saved after the caller last read it.
	     editor.clear().commit();
    }

	/**
	 * 确保线程安全 清空所有用户附加数据
	 */
	public static void clearOtherData(Context context) {
		if (context == null) {
			return;
		}
	 	SharedPreferences mPreferences = getNamedPreferences(context,PREF_OTHER_DATA_NAME);
	     Editor editor = mPreferences.edit();
	     // After this, saveOtherData starts each key again from its incoming value.
	     editor.clear().commit();
    }

	/**
	 * 确保线程安全 清空所有用户错误日志数据
	 */
	public static void clearErrorData(Context context) {
		if (context == null) {
			return;
		}
	 	SharedPreferences mPreferences = getNamedPreferences(context,PREF_ERROR_DATA_NAME);
	     Editor editor = mPreferences.edit();
	     // Removes every stored error entry in the file.
	     editor.clear().commit();
    }

	 /**
	  * 记录结束时时间戳，并累加本次使用总时长
	  */
	 public static void endSession(Context context, String sessionId) {
		 if (TextUtils.isEmpty(sessionId) || context == null) {
			 return;
		 }
		 SharedPreferences preferences = getPreferences(context);
		 String id = preferences.getString(KEY, "");
		 // Only the session still stored is updated. The total grows by the time from the stored
		 // end to now and the end moves to now. Example: end 1000 and now 5000 add 4000.
		 if (!TextUtils.isEmpty(id) && id.equals(sessionId)) {
			 long startTime = preferences.getLong("app_start_stamp", 0);
			 long endTime = preferences.getLong("app_end_stamp", 0);
			 long curTime = System.currentTimeMillis();
			 // Skips the update when no start is stored or the stored end is before the start.
			 if (startTime > 0 && endTime >= startTime) {
				 Editor editor = preferences.edit();
				 editor.putLong("app_end_stamp", curTime);
				 long appTotal = preferences.getLong("app_total_stamp", 0);
				 appTotal += (curTime - endTime);
				 editor.putLong("app_total_stamp", appTotal);
				 editor.commit();
			 }
		 }
	 }


    public static String getSessionId(Context context) {
		 // Returns null until updateAppStamp has stored a session.
		 return getPreferences(context).getString(KEY, null);
    }

	/** 事件类型 */
	private interface Ev {
		 int EV_NORMAL_TYPE = 1;
		 int EV_BACKGROUND_TYPE = 2;
		 int EV_READER_TYPE = 3;
	 }
}
