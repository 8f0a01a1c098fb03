package com.qm.course.event

import com.qm.course.entity.PlayerEntity

/**
 * 增加一个播放任务
 */
class PlayTaskEvent(var entity: PlayerEntity)
