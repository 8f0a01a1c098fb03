/*
 * Adapts QmCallBack to BaseEntity responses, turning each outcome into a call to one of the two
 * constructor lambdas.
 */
package com.qm.course.mvp.model

import com.qm.course.retrofit.entity.BaseEntity
import retrofit2.Call
import retrofit2.Response

/**
 * 把接口返回分成成功（带 data）与失败（带服务端的提示，网络失败为空）
 */
open class ResultCallBack<T>(private val onSuccess: (T?) -> Unit, private val onFailure: (String) -> Unit) :
        QmCallBack<BaseEntity<T>>() {

    override fun onResponse(call: Call<BaseEntity<T>>?, response: Response<BaseEntity<T>>?) {
        // The login check runs before dispatch, whatever the outcome turns out to be.
        super.onResponse(call, response)
        val body = response?.body()
        when {
            body == null -> onFailure("")
            body.isSuccess -> onSuccess(body.data)
            else -> onFailure(body.message ?: "")
        }
    }

    override fun onFailure(call: Call<BaseEntity<T>>?, t: Throwable?) {
        super.onFailure(call, t)
        // With one String argument this calls the constructor lambda, not this two-parameter
        // override.
        onFailure("")
    }
}
