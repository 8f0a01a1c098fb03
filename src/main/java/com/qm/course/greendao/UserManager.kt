/*
 * Exposes LoginManager as a Java-visible field and forwards the login check, the current user and
 * logout to it.
 */
package com.qm.course.greendao

import com.qm.course.entity.UserEntity

/**
 * 用户管理，登录状态见 LoginManager
 */
object UserManager {
    @JvmField
    val LoginManager = com.qm.course.greendao.LoginManager

    fun isLogin(): Boolean = LoginManager.isLogin()

    fun getCurrentUser(): UserEntity? = LoginManager.getUser()

    fun logout() = LoginManager.logout()
}
