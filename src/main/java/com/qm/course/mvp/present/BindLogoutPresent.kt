/*
 * Runs three phone-verification flows through LoginModel: checking the current phone, binding a
 * new one and logging out, each sending the same phone and sms_code parameters. Every method
 * returns silently when checkNet() is false. Otherwise it shows loading and calls the model. On
 * either outcome it checks isViewDetached() and then dismisses loading. Success calls
 * onRequestSuccess and then a flow-specific callback; failure reports onError(1, 1) and then a
 * flow-specific failure method with the tips text.
 */
package com.qm.course.mvp.present

import com.qm.course.entity.UserEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.course.mvp.BindOrLogoutContract
import com.qm.course.mvp.model.LoginModel

/**
 * view is a val and is never cleared, so the callbacks depend on isViewDetached() to skip view
 * updates.
 */
class BindLogoutPresent(val view: BindOrLogoutContract.IBindLogoutView?) : BindOrLogoutContract.IBindLogoutPresent() {
    private val model = LoginModel()
    override fun checkPhoneBeforeChange(phone: String, code: String) {
        if (!checkNet()) return
        val params = KtParams().add("phone", phone).add("sms_code", code).build()
        view?.showLoading()
        model.checkPhoneBeforeChange(params, object : BindOrLogoutContract.BindLogoutCallback {
            override fun onSuccess(entity: UserEntity?) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onRequestSuccess()
                // The entity may be null and is passed on to the view unchecked.
                view?.onCheckPhoneSuccess(entity)
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onError(1, 1)
                view?.checkPhoneFailed(tips)
            }
        })
    }

    override fun doBind(phone: String, code: String) {
        if (!checkNet()) return
        val params = KtParams().add("phone", phone).add("sms_code", code).build()
        view?.showLoading()
        model.doBind(params, object : BindOrLogoutContract.BindLogoutCallback {
            override fun onSuccess(entity: UserEntity?) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onRequestSuccess()
                // 换绑后保存服务端返回的用户，其中是新的手机号
                entity?.let { UserManager.LoginManager.saveUser(it) }
                // onBindSuccess runs even when entity is null and nothing was saved.
                view?.onBindSuccess()
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onError(1, 1)
                view?.bindFailed(tips)
            }
        })
    }

    override fun doLogout(phone: String, code: String) {
        if (!checkNet()) return
        val params = KtParams().add("phone", phone).add("sms_code", code).build()
        view?.showLoading()
        model.doLogout(params, object : BindOrLogoutContract.BindLogoutCallback {
            override fun onSuccess(entity: UserEntity?) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onRequestSuccess()
                // The returned entity is ignored, and no locally stored user data is changed here.
                view?.onLogoutSuccess()
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.onError(1, 1)
                view?.logoutFailed(tips)
            }
        })
    }
}
