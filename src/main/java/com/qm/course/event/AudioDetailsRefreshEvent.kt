package com.qm.course.event

/**
 * *音频列表刷新事件
 */
class AudioDetailsRefreshEvent
