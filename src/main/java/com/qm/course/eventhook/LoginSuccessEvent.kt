package com.qm.course.eventhook

/**
 * 登录成功事件
 */
class LoginSuccessEvent
