package com.qm.course.event

import com.qm.course.entity.DetailsEntity

/**
 * 课程详情有变化（如已学/试听次数）
 */
class DetailsChangedEvent(var details: DetailsEntity?)
