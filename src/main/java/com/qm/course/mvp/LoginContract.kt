/*
 * Contracts for SMS-code login and for third-party login through a SHARE_MEDIA platform.
 */
package com.qm.course.mvp

import android.app.Activity
import com.qm.course.entity.UserEntity
import com.qm.library.mvp.contract.IBaseView
import com.qm.library.mvp.present.IPresent
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 短信验证码登录与第三方登录
 */
interface LoginContract {

    interface ILoginView : IBaseView {
        fun onVerificationCodeSend(tips: String?)

        fun onVerificationCodeSendFailed(tips: String)

        fun onLoginSuccess(userEntity: UserEntity)

        fun onLoginFailed(tips: String)
    }

    abstract class ILoginPresent : IPresent() {
        abstract fun sendVerificationCode(phone: String, imgCode: String)

        abstract fun doLogin(phone: String, code: String)

        abstract fun doThirdLogin(activity: Activity, type: SHARE_MEDIA)
    }

    interface LoginCallback {
        /**
         * LoginModel sends a non-empty failure message to onError and an empty one to onFailure.
         */
        fun onError(tips: String)

        /**
         * entity is null after a code send, since that reply's body is ignored.
         */
        fun onSuccess(entity: UserEntity?)

        fun onFailure(tips: String)
    }
}
