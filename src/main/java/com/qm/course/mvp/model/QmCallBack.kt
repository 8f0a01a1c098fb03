/*
 * Retrofit callback base: every response, failed or successful, first passes through
 * UserManager.LoginManager.checkLogin, and transport failures only print their stack trace.
 */
package com.qm.course.mvp.model

import com.qm.course.greendao.UserManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 请求回调基类：登录失效的返回会退出登录
 */
open class QmCallBack<T> : Callback<T> {
    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        response?.let { UserManager.LoginManager.checkLogin(it) }
    }

    override fun onFailure(call: Call<T>?, t: Throwable?) {
        t?.printStackTrace()
    }
}
