package com.qm.course.eventhook

/**
 * 播放事件
 */
class PlayEvent(var isToPlay: Boolean) {
    /**
     * Nullable and defaults to empty, so listeners must handle both null and "".
     */
    var eCode: String? = ""
}
