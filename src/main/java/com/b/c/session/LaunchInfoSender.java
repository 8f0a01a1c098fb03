/*
 * Runs on its own thread to save the previous session's launch data to the database and then send
 * the current session's log. The write and the send each take AppConfig.lock, so neither overlaps
 * other work done under that lock. The start-sent flag in preferences is set only after a send
 * reports success.
 */
package com.b.c.session;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.milevio.agent.StatisticsAgent;
import com.milevio.upload.AppConfig;
import com.milevio.upload.StatsSender;
import com.b.c.db.LaunchInfoDao;
import com.talrabex.util.Logger;

/**
 * 异步保存启动统计信息，及发送
 */
public class LaunchInfoSender extends Thread {
	private String session, currentSession;
	private Context context;
	private long startTime;
	private long endTime;
	private long totalTime;
	private int startSended = 0;
	private boolean forceSend;

	public LaunchInfoSender(final Context context,final String session,final long startTime,final long endTime,final long totalTime,final int startSended,final String currentSession, final boolean forceSend) {
		this.session = session;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalTime = totalTime;
		this.startSended = startSended;
		this.context = context;
		this.currentSession = currentSession;
		this.forceSend = forceSend;
	}

	@Override
	public void run() {
		/**
		 *<p>旧数据先保存</p>
		 */
		if (!TextUtils.isEmpty(session) && startTime > 0){
			// The old session is saved only when it has an id and a positive start. On a first run
			// StatsStore passes a null id, so only the send runs.
			ContentValues values = new ContentValues();
			values.put("tj_session",session);
			values.put("tj_start",startTime);
			values.put("tj_end",endTime);
			values.put("tj_total_time",totalTime);
			values.put("tj_start_sended",startSended);
			long rowId;
			// Under the sender's lock, so a send running on another thread can't delete the row
			// unsent.
			synchronized (AppConfig.lock) {
				rowId = LaunchInfoDao.insertLaunchInfo(context,values);
			}
			Logger.logError("TJStatistics","保存到数据中id：" + rowId);
		}
		//保存完毕,将最新的session数据发送网络
		Logger.logDebug("TJStatistics", "sendLogInfo 发送数据");
		/**
		 * 发送数据
		 */
		boolean sended;
		synchronized (AppConfig.lock) {
			sended = StatsSender.sendSessionLog(context, currentSession, forceSend);
		}
		/**
		 * 发送成功后再更新TJ_IS_START_SENDED 标记
		 */
		if(sended){
			// markStartSended checks that currentSession is still the stored session, so a session
			// that changed in the meantime is not marked.
			StatsStore.markStartSended(context,currentSession);
		}
		if (!StatisticsAgent.DEBUG) {
			return;
		}
	}
}
