/*
 * Carries a play-or-not flag plus a nullable code that starts empty.
 */
package com.qm.course.event

/**
 * 播放事件
 */
class PlayEvent(var isToPlay: Boolean) {
    var eCode: String? = ""
}
