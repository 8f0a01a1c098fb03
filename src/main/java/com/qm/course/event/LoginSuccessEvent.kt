package com.qm.course.event

/**
 * 登录成功事件
 */
class LoginSuccessEvent
