package com.qm.course.service

/**
 * Private to this file, so only code in it sees them.
 */
private const val ChannelSubscribe = "下载"
private const val ChannelId = "KmAppUpdate"
private const val NOTIFICATION_ID = 100028
private const val ACTION_UPDATE = "com.qm.course.service.action.updateApk"
private const val KEY_PATH = "com.qm.course.service.extra.downloadPath"
private const val KEY_FORCE = "com.qm.course.service.extra.isForce"
