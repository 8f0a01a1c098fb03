/*
 * Issues the user API requests for login, profile updates, avatar upload and the phone bind or
 * logout flows. Each request is sent asynchronously and answered through the caller's contract
 * callback. Most calls go through the generic postUser endpoint with a path chosen per operation,
 * and ResultCallBack separates the success data from the failure message.
 */
package com.qm.course.mvp.model

import com.qm.course.api.UserApiService
import com.qm.course.mvp.BindOrLogoutContract
import com.qm.course.mvp.LoginContract
import com.qm.course.mvp.UserInfoContract
import com.qm.library.net.NetworkClient
import okhttp3.MultipartBody

/**
 * 登录、资料与手机号相关请求
 */
class LoginModel {
    private val api = NetworkClient.getInstance().create(UserApiService::class.java)

    /** 发送短信验证码；服务端拒绝时 onError（如图形验证码不对），网络失败 onFailure */
    fun requestCaptcha(params: LinkedHashMap<String, String>, callback: LoginContract.LoginCallback) {
        // The send-code reply body is ignored and onSuccess gets null. An empty failure message
        // goes to onFailure and any other message to onError; for example, a message of "wrong
        // code" calls onError.
        api.sendCode(params).enqueue(ResultCallBack<Any>({ callback.onSuccess(null) },
                { tips -> if (tips.isEmpty()) callback.onFailure(tips) else callback.onError(tips) }))
    }

    fun requestLogin(url: String, params: LinkedHashMap<String, String>, callback: LoginContract.LoginCallback) {
        // Uses the same error split as requestCaptcha; onSuccess gets the parsed user, which may
        // be null.
        api.postUser(url, params).enqueue(ResultCallBack({ callback.onSuccess(it) },
                { tips -> if (tips.isEmpty()) callback.onFailure(tips) else callback.onError(tips) }))
    }

    fun updateUserInfo(url: String, params: LinkedHashMap<String, String>, callback: UserInfoContract.IUserInfoCallback) {
        api.postUser(url, params).enqueue(ResultCallBack({ callback.onSuccess() }, { callback.onFailed(it) }))
    }

    fun uploadAvatar(params: LinkedHashMap<String, String>, file: MultipartBody.Part, callback: UserInfoContract.IUserInfoCallback) {
        // A null avatar in the reply becomes an empty string.
        api.uploadAvatar(params, file).enqueue(ResultCallBack({ callback.onUploadSuccess(it ?: "") }, { callback.onFailed(it) }))
    }

    fun checkPhoneBeforeChange(params: LinkedHashMap<String, String>, callback: BindOrLogoutContract.BindLogoutCallback) {
        // The bind, check and logout requests each use a fixed path on the shared postUser
        // endpoint.
        post("v1/user/check-phone", params, callback)
    }

    fun doBind(params: LinkedHashMap<String, String>, callback: BindOrLogoutContract.BindLogoutCallback) {
        post("v1/user/bind-phone", params, callback)
    }

    fun doLogout(params: LinkedHashMap<String, String>, callback: BindOrLogoutContract.BindLogoutCallback) {
        post("v1/user/logout-account", params, callback)
    }

    /**
     * Unlike the login calls, failures here are not split: every message, empty or not, goes to
     * onFailure.
     */
    private fun post(url: String, params: LinkedHashMap<String, String>, callback: BindOrLogoutContract.BindLogoutCallback) {
        api.postUser(url, params).enqueue(ResultCallBack({ callback.onSuccess(it) }, { callback.onFailure(it) }))
    }
}
