/*
 * Runs the login screen's network work: sending an SMS code after an image captcha, logging in
 * with phone and SMS code, and QQ or WeChat login through the Umeng share SDK. Each request builds
 * its parameters with KtParams and passes them to LoginModel, whose LoginCallback reports back to
 * the view, skipping the view once isViewDetached() is true. Third-party login takes two steps:
 * doThirdLogin(activity, type) gets the user's platform profile, then passes it to the map
 * overload, which posts it to the other-login endpoint. Every entry point returns without a
 * request or a message when checkNet() fails.
 */
package com.qm.course.mvp.present

import android.app.Activity
import android.text.TextUtils
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.course.entity.UserEntity
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.course.helper.showLoadingDlg
import com.qm.course.mvp.LoginContract
import com.qm.course.mvp.model.LoginModel
import com.qm.library.utils.ToastUtils
import com.qm.library.utils.log.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.LinkedHashMap

/**
 * des: 登录图片验证码Present
 */
class LoginPresent(
        val view: LoginContract.ILoginView?
) : LoginContract.ILoginPresent() {

    private val model: LoginModel = LoginModel()

    override fun sendVerificationCode(phone: String, imgCode: String) {

        if (!checkNet()) {
            return
        }

        val params = KtParams()
                .add("phone", phone)
                .add("captcha_code", imgCode)
                .build()

        // This request shows no loading of its own. onSuccess ignores the returned entity and
        // reports the send with a null argument.
        model.requestCaptcha(params, object : LoginContract.LoginCallback {
            override fun onError(tips: String) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showState(1, 1)
                view?.onVerificationCodeSendFailed(tips)
            }

            override fun onSuccess(entity: UserEntity?) {
                if (!isViewDetached()) view?.onVerificationCodeSend(null)
            }

            override fun onFailure(tips: String) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showContent()
                view?.onVerificationCodeSendFailed(tips)
            }
        })
    }

    override fun doLogin(phone: String, code: String) {

        if (!checkNet()) {
            return
        }

        val params = KtParams()
                .add("phone", phone)
                .add("sms_code", code)
                .build()

        // Loading appears only after the network check passes, so tapping while offline leaves the
        // view unchanged.
        view?.showLoading()

        model.requestLogin("v1/user/login", params, object : LoginContract.LoginCallback {
            override fun onError(tips: String) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showState(1, 1)
                view?.onLoginFailed(tips)
            }

            override fun onSuccess(entity: UserEntity?) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showContent()
                // If the entity is null, loading is hidden and content is shown, but
                // onLoginSuccess is not called.
                entity?.let { view?.onLoginSuccess(it) }
            }

            override fun onFailure(tips: String) {

            }
        })
    }

    /**
     * Posts a ready parameter map to the other-login endpoint and handles the result the same way
     * doLogin does. The Umeng flow below calls it with the profile fields it gathered.
     */
    fun doThirdLogin(params: LinkedHashMap<String, String>) {

        if (!checkNet()) {
            return
        }

        view?.showLoading()

        model.requestLogin("/api/v1/user/other-login", params, object : LoginContract.LoginCallback {
            override fun onError(tips: String) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showState(1, 1)
                view?.onLoginFailed(tips)
            }

            override fun onSuccess(entity: UserEntity?) {
                if (isViewDetached()) return
                view?.hideLoading()
                view?.showContent()
                entity?.let { view?.onLoginSuccess(it) }
            }

            override fun onFailure(tips: String) {

            }
        })

    }

    /**
     * 第三方登录
     */
    override fun doThirdLogin(activity: Activity, type: SHARE_MEDIA) {

        if (!checkNet()) {
            return
        }

        val shareAPI = UMShareAPI.get(activity)

        // 判断是否安装QQ或者微信客户端
        if (!shareAPI.isInstall(activity, type)) {
            // Any type other than QQ gets the WeChat client message.
            ToastUtils.showToast(activity, "请先安装" + if (type == SHARE_MEDIA.QQ) "QQ客户端" else "微信客户端")
            return
        }

        // 先清除旧的授权
        shareAPI.deleteOauth(activity, type, null)

        val config = UMShareConfig()
        // The config is set on the UMShareAPI instance before getPlatformInfo, so the profile
        // fetch runs with authorization required.
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(activity).setShareConfig(config)

        // Unlike the model callbacks, these listener callbacks do not check isViewDetached before
        // touching the view.
        shareAPI.getPlatformInfo(activity, type, object : UMAuthListener {

            override fun onCancel(media: SHARE_MEDIA?, code: Int) {
                view?.hideLoading()
                view?.onLoginFailed("取消登录")
                Logger.errorDefaultTag("login onCancel ")
            }

            override fun onError(media: SHARE_MEDIA?, code: Int, throwable: Throwable?) {
                view?.hideLoading()
                view?.onLoginFailed("")
                Logger.errorDefaultTag("login onError p1: $code ")
                Logger.errorDefaultTag("login onError p2: ${throwable?.message} ")
            }

            override fun onStart(media: SHARE_MEDIA?) {
                Logger.errorDefaultTag("login onStart ")

                var platformName = ""

                // For media other than QQ or WEIXIN the name stays empty, and the dialog shows
                // only the jump_to_platform text.
                when (media) {
                    SHARE_MEDIA.QQ -> platformName = activity.getString(R.string.qq_name)
                    SHARE_MEDIA.WEIXIN -> platformName = activity.getString(R.string.wx_name)
                }
                // 加载框
                showLoadingDlg(activity, activity.getString(R.string.jump_to_platform) + platformName)
            }

            override fun onComplete(media: SHARE_MEDIA?, code: Int, data: MutableMap<String, String>?) {
                view?.hideLoading()
                if (data == null) {
                    view?.onLoginFailed("")
                    return
                }

                // Missing keys become empty strings, so every parameter below always holds a
                // non-null value.
                val openId = data["openid"] ?: ""
                val uid = data["uid"] ?: ""
                val accessToken = data["accessToken"] ?: ""
                val iconUrl = data["iconurl"] ?: ""
                val nickName = data["name"] ?: ""

                // Only openid and accessToken decide whether the login goes ahead. For example,
                // openid "a1" with no accessToken key gives accessToken "", which shows the
                // auth_failed toast and sends no request. A missing uid or name is still sent, as
                // "".
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {

                    val params = KtParams()
                    params.put("union_id", uid)
                    params.put("open_id", openId)
                    params.put("access_token", accessToken)
                    params.put("avatar", iconUrl)
                    params.put("nick_name", nickName)
                    // A media outside QQ and WEIXIN adds no login_type key.
                    when (media) {
                        SHARE_MEDIA.QQ -> params.put("login_type", "qq")
                        SHARE_MEDIA.WEIXIN -> params.put("login_type", "wx")
                    }
                    // 获取完数据后删除授权
                    shareAPI.deleteOauth(activity, type, null)
                    // build() yields the LinkedHashMap that the one-argument overload takes, so
                    // this call goes to the other-login endpoint.
                    doThirdLogin(params.build())
                } else {
                    // The toast uses the application context from QmApp.app, not the activity.
                    ToastUtils.showToast(QmApp.app, activity.getString(R.string.auth_failed))
                }


            }
        })
    }

}
