package com.b.c.model;

/**
 * 启动统计相关信息封装
 */
public class LaunchInfo {
	// 会话id
	public String sessionId;
	// 每次存储finalTotalTime总时长
	public int duration;
	// 启动状态的开始时间
	public long startTime;
	// 结束时间
	public long endTime;
	// startTime状态信息是否已经发送过：0 未发送，1 已发送
	public int startSended;
}
