package com.qm.course.eventhook

import com.qm.course.entity.PlayerEntity

/**
 * 增加一个播放任务
 */
class PlayTaskEvent(var entity: PlayerEntity)
