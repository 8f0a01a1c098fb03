package com.qm.course.event

/**
 * 首页刷新事件
 */
class MainRefreshEvent
