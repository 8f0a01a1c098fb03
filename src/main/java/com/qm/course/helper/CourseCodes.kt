package com.qm.course.helper

/**
 * 没有购买
 */
const val NO_BUY: String = "0"

/**
 * 已经购买
 */
const val HAS_BUY: String = "1"

/**
 * 已经学习
 */
const val HAS_LEARN: String = "1"

/**
 * 去绑定手机号码
 */
const val TYPE_TO_BIND = 1

/**
 * 去登录
 */
const val TYPE_TO_LOGIN = 2

/**
 * 改绑手机
 */
const val TYPE_TO_CHANGE_PHONE = 3


/**
 * 试看
 */
const val ACTION_DETAILS_FREE_GET = 0

/**
 * 付费
 */
const val ACTION_DETAILS_TO_BUY = 1

/**
 * 去学习
 */
const val ACTION_DETAILS_TO_LEARN = 3

/**
 * 注销
 */
const val TYPE_TO_LOGOUT = 2
