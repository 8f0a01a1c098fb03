package com.qm.course.event

/**
 * 目录中正在播放的条目是否在可见范围
 */
class PlayingStateEvent(var isPlaying: Boolean)
