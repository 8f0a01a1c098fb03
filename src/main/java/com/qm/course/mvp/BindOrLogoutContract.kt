/*
 * Contracts for the phone bind, change-phone check and account logout flows. Each presenter method
 * takes a phone and a verification code. LoginModel answers through BindLogoutCallback, and the
 * view has a success and a failure method for each operation.
 */
package com.qm.course.mvp

import com.qm.course.entity.UserEntity
import com.qm.library.mvp.present.IPresent

/**
 * 绑定、更换手机号与注销账号
 */
interface BindOrLogoutContract {

    interface IBindLogoutView {
        fun showLoading()

        fun dismissLoading()

        fun onRequestSuccess()

        fun onError(errorType: Int, loadType: Int)

        /**
         * entity may be null; the model passes along whatever user the check reply holds.
         */
        fun onCheckPhoneSuccess(entity: UserEntity?)

        fun checkPhoneFailed(tips: String)

        fun onBindSuccess()

        fun bindFailed(tips: String)

        fun onLogoutSuccess()

        fun logoutFailed(tips: String)
    }

    abstract class IBindLogoutPresent : IPresent() {
        abstract fun checkPhoneBeforeChange(phone: String, code: String)

        abstract fun doBind(phone: String, code: String)

        abstract fun doLogout(phone: String, code: String)
    }

    interface BindLogoutCallback {
        fun onSuccess(entity: UserEntity?)

        fun onFailure(tips: String)
    }
}
