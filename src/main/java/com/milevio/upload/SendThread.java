/*
 * Thread that sends one start or activate payload through StatsSender. While it runs, it registers
 * itself in a static slot so that cancelRunning can interrupt it before the send begins.
 */
package com.milevio.upload;

import android.content.Context;

/**
 * 发送启动或激活数据的线程，同一时间只有一个在发送
 */
public class SendThread extends Thread {
	private static SendThread running;
	private final Context context;
	private final String params;
	private final int type;
	private final int code;

	public SendThread(Context context, String params, int type, int code) {
		this.context = context;
		this.params = params;
		this.type = type;
		this.code = code;
	}

	/**
	 * 取消正在等待发送的线程
	 */
	public static synchronized void cancelRunning() {
		if (running != null) {
			running.interrupt();
			running = null;
		}
	}

	@Override
	public void run() {
		synchronized (SendThread.class) {
			running = this;
		}
		if (!isInterrupted()) {
			StatsSender.sendStartOrActivate(context, type, code, params);
		}
		synchronized (SendThread.class) {
			// The slot is cleared only when it still points at this thread, so a newer thread that
			// registered meanwhile keeps its entry.
			if (running == this) {
				running = null;
			}
		}
	}
}
