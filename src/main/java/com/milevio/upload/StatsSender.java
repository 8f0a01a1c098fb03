/*
 * Builds and posts analytics payloads to the stats server, and advances the start and activation
 * state kept in preferences. sendSessionLog is the main path. It merges launch and terminate
 * records from the database and the current preference session with stored events, other data and
 * error data. It encodes the JSON text with the app key and posts it. Only after a successful
 * status does it save the server settings, possibly start an activation thread via
 * sendActivateData, and clear all stored data. sendStartOrActivate handles one start or activate
 * post and moves the persisted state forward according to its type and code pair.
 */
package com.milevio.upload;

import android.content.Context;
import android.text.TextUtils;

import com.b.c.db.LaunchInfoDao;
import com.b.c.model.LaunchInfo;
import com.b.c.session.StatsStore;
import com.milevio.net.RequestSender;
import com.talrabex.util.DateUtil;
import com.talrabex.util.DeviceStateUtil;
import com.talrabex.util.Logger;
import com.talrabex.util.ServerConfig;
import com.talrabex.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsSender {

    /**
     * Holds the thread most recently started by sendActivateData and is replaced on every new
     * start; cancelling goes through the static SendThread.cancelRunning rather than through this
     * reference.
     */
    private static SendThread sendThread;

    /**
     * Returns true only when the server replies with status true. Returns false without sending
     * when the context is null or there is no network, when status is missing or false, and on any
     * exception; in those cases the stored data stays in place for the next call.
     */
    public static boolean sendSessionLog(Context context, String session_id, boolean is_allow_new_activate) {
        if (context != null && DeviceStateUtil.isNetworkAvailable(context)) {
            Logger.logError("TJStatistics", "sendLogInfo0");
            try {
                List<LaunchInfo> list_launch_info = LaunchInfoDao.queryAllLaunchInfo(context);

                JSONArray launch_array = new JSONArray();
                JSONArray terminate_array = new JSONArray();

                // 先处理preference中的最新session
                JSONObject session_info_launch = new JSONObject();
                // The current session is kept in preferences, not in the database, so it is added
                // first. It is added only when a start stamp exists (a value of 0 or less skips
                // it) and its sent flag is still 0.
                long start_stamp = StatsStore.getAppStartStamp(context, session_id);
                int start_sended = StatsStore.getStartSendedFlag(context, session_id);
                if (start_stamp > 0 && start_sended == 0) {
                    session_info_launch.put("session_id", session_id);
                    session_info_launch.put("date", DateUtil.formatTime(start_stamp, "yyyy-MM-dd"));
                    session_info_launch.put("time", DateUtil.formatTime(start_stamp, "HH:mm:ss"));
                    launch_array.put(session_info_launch);
                    Logger.logDebug("TJStatistics", "将preference中的session添加到要发送的数据中");
                }

                Logger.logError("TJStatistics", "sendLogInfo1");
                if (list_launch_info != null && list_launch_info.size() > 0) {
                    for (int i = 0; i < list_launch_info.size(); i++) {
                        LaunchInfo launch_info = list_launch_info.get(i);
                        if (launch_info != null) {
                            // A launch entry is added only while the start is unsent, but the
                            // terminate entry below does not depend on this flag. A record whose
                            // start was already sent can therefore still report its end.
                            if (launch_info.startSended == 0) {
                                // 启动尚未发送过时，才发送launch字段
                                Logger.logError("TJStatistics", "baseModel.start_sended == 0要发送这次启动");
                                JSONObject session_info = new JSONObject();
                                session_info.put("session_id", launch_info.sessionId);
                                session_info.put("date", DateUtil.formatTime(launch_info.startTime, "yyyy-MM-dd"));
                                session_info.put("time", DateUtil.formatTime(launch_info.startTime, "HH:mm:ss"));
                                launch_array.put(session_info);
                            } else {
                                Logger.logDebug("TJStatistics", "baseModel.start_sended == " + launch_info.startSended + "不发送这次启动");
                            }

                            // Integer division turns the stored milliseconds into whole seconds,
                            // for example 2500 becomes 2 and 999 becomes 0. A record shorter than
                            // one second therefore produces no terminate entry.
                            int duration = launch_info.duration / 1000;
                            if (duration > 0) {
                                JSONObject session_info = new JSONObject();
                                session_info.put("session_id", launch_info.sessionId);
                                session_info.put("date", DateUtil.formatTime(launch_info.endTime, "yyyy-MM-dd"));
                                session_info.put("time", DateUtil.formatTime(launch_info.endTime, "HH:mm:ss"));
                                session_info.put("duration", duration);
                                Logger.logDebug("TJStatistics", "duration=" + duration);
                                terminate_array.put(session_info);
                            }
                        }
                    }
                }

                Logger.logError("TJStatistics", "sendLogInfo2");
                JSONObject jsonObject = new JSONObject();
                JSONObject bodyObject = new JSONObject();

                // Each body key is written only when its array is non-empty, so the body may go
                // out as an empty object.
                if (terminate_array != null && terminate_array.length() > 0) {
                    bodyObject.put("terminate", terminate_array);
                }
                if (launch_array != null && launch_array.length() > 0) {
                    bodyObject.put("launch", launch_array);
                }

                JSONObject headerObject = StatsPreferences.getHeader(context);
                JSONArray actionArray = StatsStore.getEventsJson(context);
                JSONObject otherObject = StatsStore.getOtherDataJson(context);
                JSONArray errorArray = StatsStore.getErrorDataJson(context);

                // Unlike action and error, other is included whenever it is non-null, even when it
                // is empty.
                if (otherObject != null) {
                    jsonObject.put("other", otherObject);
                }
                if (actionArray != null && actionArray.length() > 0) {
                    jsonObject.put("action", actionArray);
                }
                if (errorArray != null && errorArray.length() > 0) {
                    jsonObject.put("error", errorArray);
                }
                jsonObject.put("header", headerObject);
                jsonObject.put("body", bodyObject);

                String appkey = AppConfig.getConfigValue(context, "app_key");
                String project_name = AppConfig.getConfigValue(context, "project_name");
                // Read events (type 3) are posted first on their own request with the same header.
                // The result is ignored here, and they are cleared on that request's own success
                // whether or not the main post below succeeds.
                sendReadData(context, appkey, project_name, headerObject);
                // The server payload is the JSON text followed directly by the project name.
                // Because of the concatenation the string is never null, so the check below always
                // passes.
                String send_str = jsonObject.toString() + project_name;

                Logger.logDebug("TJStatistics", "发送启动的数据：" + send_str);

                if (send_str != null) {
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                    nameValuePair.add(new BasicNameValuePair("project", project_name));

                    // Only this encoded string is posted; the name-value list above is not handed
                    // to postData.
                    String send_crypt_str = SignUtil.xorEncode(appkey, send_str);
                    nameValuePair.add(new BasicNameValuePair("data", send_crypt_str));
                    String send_result = RequestSender.getInstance().postData(ServerConfig.SESSION_URL, ServerConfig.SEND_DATA_URL, send_crypt_str, context);
                    // A null or non-JSON response throws here, which leads to the catch block and
                    // a false return with nothing cleared.
                    JSONObject obj = new JSONObject(send_result);
                    Logger.logDebug("TJStatistics", "obj:" + obj.toString());

                    if (obj.has("status") && obj.getBoolean("status")) {

                        // Defaults apply when the server omits a value: newActivate 2, nai_type 1,
                        // nd 10, ad 30. A top-level act replaces the default newActivate, and
                        // data.nai then takes precedence over act.
                        int newActivate = 2;
                        if (obj.has("act")) {
                            newActivate = obj.getInt("act");
                        }

                        int nai_type = 1;
                        int nd = 10;
                        int ad = 30;
                        JSONObject data = null;
                        if(obj.has("data")){
                            data = obj.getJSONObject("data");
                        }
                        if (null != data) {
                            if (data.has("nai")) {
                                newActivate = data.getInt("nai");
                            }
                            if (data.has("nai_type")) {
                                nai_type = data.getInt("nai_type");
                            }
                            if (data.has("nd")) {
                                nd = data.getInt("nd");
                            }
                            if (data.has("ad")) {
                                ad = data.getInt("ad");
                            }

                            // nd and ad are stored only when a data object came back; otherwise
                            // the previously stored values stay.
                            AppConfig.setNd(context, nd);
                            AppConfig.setAd(context, ad);

                            Logger.logInfo("aaaa", "server nai = " + newActivate + " , nai_type = " + nai_type + " ,nd = " + nd + " ,ad = "+ad);
                        }

                        // The activation time and settings are refreshed on every successful send
                        // until the activate state becomes 1. getInt("st") throws if st is absent,
                        // and the call then returns false without clearing anything.
                        if (StatsPreferences.getActivateState(context) != 1) {
                            Logger.logDebug("TJStatistics", "更新 激活时间：");
                            DateUtil.saveNewActivateTime(context, obj.getInt("st"), nai_type);
                            StatsPreferences.saveNewActivate(context, newActivate, nai_type);
                        }

                        // On the restart path (state code 3, not yet restart-activated) the same
                        // values are saved again. This can run in addition to the block above on
                        // the same response.
                        if (DeviceStateUtil.getRestartActivated(context) == 0 && DeviceStateUtil.getStateCode(context) == 3) {
                            DateUtil.saveNewActivateTime(context, obj.getInt("st"), nai_type);
                            StatsPreferences.saveNewActivate(context, newActivate, nai_type);
                        }

                        // The activation thread is started only when the caller allows it. The
                        // settings just saved feed the interval check inside sendActivateData.
                        if (null != context && is_allow_new_activate) {
                            sendActivateData(context);
                        }
                        // 如果发送成功就删除掉数据
                        LaunchInfoDao.deleteAllData(context);
                        // Clearing happens only after a successful status and after the state
                        // updates above, so an exception earlier leaves every store intact.
                        StatsStore.clearEvents(context);
                        StatsStore.clearOtherData(context);
                        StatsStore.clearErrorData(context);
                        Logger.logError("TJStatistics", "发送成功");
                        return true;
                    }
                }
            } catch (Exception e) {
                // Network errors, JSON parsing errors and missing response fields all end here and
                // give false.
                Logger.logError("TJStatistics", "发送失败 " + e.toString());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends only type 2 events, using a project-specific header and the caller's app key and
     * project name. It returns false early when there are none, and clears only type 2 events on
     * success.
     */
    public static boolean sendActionData(Context context, String appkey, String project_name) {
        if (context != null && DeviceStateUtil.isNetworkAvailable(context)) {

            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject bodyObject = new JSONObject();
                JSONObject headerObject = StatsPreferences.getProjectHeader(context, project_name);
                JSONArray actionArray = StatsStore.getEventsJsonByType(context, 2);
                if (actionArray == null || actionArray.length() <= 0) {
                    return false;
                }
                jsonObject.put("action", actionArray);
                jsonObject.put("header", headerObject);
                jsonObject.put("body", bodyObject);
                // Uses the same payload form as the session log: the JSON text followed by the
                // project name, encoded with the given app key.
                String send_str = jsonObject.toString() + project_name;

                Logger.logDebug("TJStatistics", "发送启动的数据："+send_str);

                if (send_str != null) {
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                    nameValuePair.add(new BasicNameValuePair("project", project_name));

                    String send_crypt_str = SignUtil.xorEncode(appkey, send_str);
                    nameValuePair.add(new BasicNameValuePair("data", send_crypt_str));
                    // Uses the postData overload that also takes the project name; the URLs are
                    // the same ones the session log uses.
                    String send_result = RequestSender.getInstance().postData(ServerConfig.SESSION_URL, ServerConfig.SEND_DATA_URL,
                            send_crypt_str, context, project_name);
                    JSONObject obj = new JSONObject(send_result);
                    Logger.logDebug("TJLogDataService", "obj:" + obj.toString());
                    // Success needs status to be present and true; any other response keeps the
                    // type 2 events.
                    if (obj.has("status")) {
                        if (obj.getBoolean("status")) {
                            StatsStore.clearEventsByType(context, 2);
                            Logger.logError("TJStatistics", "发送成功");
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logError("TJStatistics", "发送失败");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 把保存的阅读数据发送给服务端
     */
    public static boolean sendReadData(Context context, String appkey, String project_name, JSONObject headerObject) {
        // Returns false with no network, with no type 3 events, when the post reports failure, or
        // on an exception. The header comes from the caller, so it matches the header of the
        // session log that triggered it.
        if (context != null && DeviceStateUtil.isNetworkAvailable(context)) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray actionArray = StatsStore.getEventsJsonByType(context, 3);
                if (actionArray == null || actionArray.length() <= 0) {
                    return false;
                }
                jsonObject.put("action", actionArray);
                jsonObject.put("header", headerObject);
                String send_str = jsonObject.toString() + project_name;
                Logger.logDebug("TJStatistics", "发送阅读王业务数据：" + send_str);
                if (send_str != null) {
                    String send_crypt_str = SignUtil.xorEncode(appkey, send_str);
                    // Posts to ServerConfig.baseUrl through postBusinessData, which returns a
                    // boolean directly instead of a JSON reply to parse.
                    final boolean status = RequestSender.getInstance().postBusinessData(ServerConfig.baseUrl, send_crypt_str,
                            appkey, project_name);
                    if (status){
                        StatsStore.clearEventsByType(context, 3);
                        Logger.logError("TJStatistics", "阅读王业务数据发送成功");
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logError("TJStatistics", "阅读王业务数据发送失败");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 发送启动或激活数据，失败时保存数据以便下次发送
     *
     * @param type    0:start类型，1:activate类型
     */
    public static void sendStartOrActivate(Context context, int type, int code, String params) {
        // Posts one start (type 0) or activate (type 1) message. The code value selects which
        // state flags are set on success. On failure a locally built body is saved as pending.
        JSONObject headerObject = StatsPreferences.getHeader(context);
        long startCurrTime = System.currentTimeMillis();
        String date = DateUtil.formatTime(startCurrTime, "yyyy-MM-dd");
        String time = DateUtil.formatTime(startCurrTime, "HH:mm:ss");
        // The duration is 30 for type 0 and for any unknown type, and 60 for type 1.
        int duration = 30;
        if (type == 0) {
            duration = 30;
        } else if (type == 1) {
            duration = 60;
        }
        JSONObject bodyObject = null;
        JSONObject jsonObject = new JSONObject();

        try {
            // A non-empty params string is used as the whole body, with no date, time or duration
            // added. If it is malformed, the JSONException is caught, bodyObject stays null, and
            // "{}" plus the project name is still sent.
            if (!TextUtils.isEmpty(params)) {
                bodyObject = new JSONObject(params);
            } else {
                bodyObject = new JSONObject();
                bodyObject.put("date", date);
                bodyObject.put("time", time);
                bodyObject.put("duration", duration);
            }
            jsonObject.put("header", headerObject);
            jsonObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String project_name = AppConfig.getConfigValue(context, "project_name");
        // The send string is the JSON text plus the project name, as in the other senders.
        String send_str = jsonObject.toString() + project_name;

        if (type == 0) {
            Logger.logDebug("TJLogDataService", "send  app start string :" + send_str);
        } else {
            if (type == 1) {
                Logger.logDebug("TJLogDataService", "send  app activate  string :" + send_str);
            }
        }
        if (send_str != null) {
            try {
                String send_crypt_str = SignUtil.xorEncode(AppConfig.getConfigValue(context, "app_key"), send_str);
                String return_data = RequestSender.getInstance().postData(ServerConfig.SESSION_URL, ServerConfig.SEND_DATA_URL, send_crypt_str, context);
                // For an empty or null reply, a pending body is saved only when the body was built
                // here (params empty), so a body taken from params is never saved. The state flags
                // are left unchanged.
                if (return_data == null || "".equals(return_data)) {
                    if (bodyObject != null && TextUtils.isEmpty(params)) {
                        StatsPreferences.savePendingBody(context, bodyObject.toString());
                    }
                    return;
                }
                Logger.logInfo("send app start response:", return_data);
                JSONObject obj;
                obj = new JSONObject(return_data);
                // getBoolean throws when status is missing, and that goes to the catch block,
                // which resets the state.
                if (obj.getBoolean("status")) {
                    //启动
                    if (type == 0 && code == 1) {
                        StatsPreferences.setAppStartState(context, 1);
                        // The server's st value is stored as the activate time; if st is missing,
                        // the exception resets the start state to 0.
                        DateUtil.saveActivateTime(context, obj.getInt("st"));
                        DeviceStateUtil.markSendSuccess(context);

                        Logger.logDebug("TJLogDataService", "start code :" + StatsPreferences.getAppStartState(context) + "服务端 新增时间："+StatsPreferences.getNewUserTime(context));
                    } else if (type == 1 && code == 11) {
                        StatsPreferences.setActivateState(context, 1);
                        DeviceStateUtil.markSendSuccess(context);

                        Logger.logDebug("send activate", "frist sim activate code:" + StatsPreferences.getActivateState(context));
                    } else if (type == 0 && code == 20) {
                        //状态恢复成功
                        DeviceStateUtil.setRestartStarted(context);
                        DateUtil.saveActivateTime(context, obj.getInt("st"));
                    } else if (type == 1 && code == 22) {
                        //状态恢复成功
                        DeviceStateUtil.setRestartActivated(context);
                        DeviceStateUtil.markSendSuccess(context);
                        StatsPreferences.setActivateState(context, 1);
                    }

                    // Any successful status clears the pending body, including for pairs that
                    // changed no flag.
                    StatsPreferences.savePendingBody(context, "");
                } else {
                    if (bodyObject != null && TextUtils.isEmpty(params)) {
                        StatsPreferences.savePendingBody(context, bodyObject.toString());
                    }
                    return;
                }
            } catch (Exception e) {
                // Resetting the flag to 0 makes sendActivateData pick the same send again next
                // time. This also happens when the post succeeded but parsing its reply failed.
                if (type == 1) {
                    StatsPreferences.setActivateState(context, 0);
                } else if (type == 0) {
                    StatsPreferences.setAppStartState(context, 0);
                }
                if (bodyObject != null && TextUtils.isEmpty(params)) {
                    StatsPreferences.savePendingBody(context, bodyObject.toString());
                }
            }
        }
    }

    /**
     * 根据当前状态启动发送启动或激活数据的线程
     */
    private static void sendActivateData(Context context) {
        // Picks at most one send from the device state code (1, 2 or 3) and the stored flags. Any
        // other state code starts nothing.
        int app_start = StatsPreferences.getAppStartState(context);
        int activate = StatsPreferences.getActivateState(context);
        Logger.logError("TJStatistics", "sendActivateData app_start:" + app_start + "activate:" + activate);
        // States 1 and 2 follow the same steps, except that here cancelRunning is called only when
        // a thread reference exists, while state 2 always calls it.
        if (DeviceStateUtil.getStateCode(context) == 1) {
            if (app_start == 0) {
                if (sendThread != null) {
                    SendThread.cancelRunning();
                }
                // The type and code passed here follow the pairs that sendStartOrActivate handles:
                // type 0 with code 1 for the first start.
                sendThread = new SendThread(context, AppConfig.getStartParam(context), 0, 1);
                sendThread.start();
            } else if (app_start == 1) {
                Logger.logDebug("TJStatistics", "新增已发送");

                Logger.logDebug("TJStatistics", "时间间隔：code = 1" + DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context), StatsPreferences.getNewActivateInterval(context), StatsPreferences.getNewActivateType(context)));
                // Activation waits until the start is recorded (app_start 1), activation is still
                // 0, and the interval has passed. The interval is measured from the new-user time
                // and uses the interval and type that sendSessionLog stores from the server
                // response.
                if (activate == 0 && DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context), StatsPreferences.getNewActivateInterval(context), StatsPreferences.getNewActivateType(context))) {
                    // Unlike the start branch, no running thread is cancelled before this
                    // activation thread starts.
                    sendThread = new SendThread(context, AppConfig.getActivateParam(context), 1, 11);
                    sendThread.start();
                } else {
                    Logger.logDebug("TJLogDataService", "激活已发送");
                }
            }
        } else {
            // On the restart path the start with code 20 repeats until the restart-started flag is
            // 1. After that, the activate with code 22 is sent once the interval passes and the
            // device is not yet restart-activated.
            if (DeviceStateUtil.getStateCode(context) == 3) {
                if (DeviceStateUtil.getRestartStarted(context) == 0) {
                    SendThread.cancelRunning();
                    sendThread = new SendThread(context, AppConfig.getStartParam(context), 0, 20);
                    sendThread.start();
                } else if (1 == DeviceStateUtil.getRestartStarted(context)) { //已经启动成功一次
                    Logger.logDebug("TJStatistics", "时间间隔 code = 3 ：" + DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context),
                                StatsPreferences.getNewActivateInterval(context),
                                StatsPreferences.getNewActivateType(context)));
                    if (DeviceStateUtil.getRestartActivated(context) == 0 && (DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context),
                            StatsPreferences.getNewActivateInterval(context),
                            StatsPreferences.getNewActivateType(context)))) {
                        SendThread.cancelRunning();
                        sendThread = new SendThread(context, AppConfig.getActivateParam(context), 1, 22);
                        sendThread.start();
                    }
                }
            } else if (DeviceStateUtil.getStateCode(context) == 2) {

                // State 2 repeats the state 1 logic with the same codes 1 and 11, but always
                // cancels before starting the start thread.
                if (app_start == 0) {
                    SendThread.cancelRunning();
                    Logger.logDebug("TJLogDataService", "begin send app start , code == 2");
                    sendThread = new SendThread(context, AppConfig.getStartParam(context), 0, 1);
                    sendThread.start();
                } else if (app_start == 1) {
                    Logger.logDebug("TJStatistics", "新增已发送");

                    Logger.logDebug("TJStatistics", "时间间隔 code = 2 ："+DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context), StatsPreferences.getNewActivateInterval(context), StatsPreferences.getNewActivateType(context)));
                    if (activate == 0 && DeviceStateUtil.isIntervalReached(StatsPreferences.getNewUserTime(context), StatsPreferences.getNewActivateInterval(context), StatsPreferences.getNewActivateType(context))) {
                        sendThread = new SendThread(context, AppConfig.getActivateParam(context), 1, 11);
                        sendThread.start();
                    } else {
                        Logger.logDebug("TJLogDataService", "激活已发送");
                    }
                }
            }

        }
    }
}
