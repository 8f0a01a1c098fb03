package com.qm.course.player

/**
 * 倍速选项：显示名、倍速、提示里的倍数
 */
class SpeedEntity(val title: String, val speed: Float, val value: Float)
