package com.qm.course.eventhook

/**
 * *音频列表刷新事件
 */
class AudioDetailsRefreshEvent
