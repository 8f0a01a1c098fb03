package com.qm.course.eventhook

/**
 * 首页刷新事件
 */
class MainRefreshEvent
