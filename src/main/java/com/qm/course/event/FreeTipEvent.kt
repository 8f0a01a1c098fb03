package com.qm.course.event

/**
 * 免费试听次数有变化
 */
class FreeTipEvent
