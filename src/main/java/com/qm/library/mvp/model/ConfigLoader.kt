package com.qm.library.mvp.model

import com.qm.course.api.UserApiService
import com.qm.course.entity.ConfigEntity
import com.qm.course.helper.KtParams
import com.qm.course.mvp.model.QmCallBack
import com.qm.course.retrofit.entity.BaseEntity
import com.qm.library.net.NetworkClient
import retrofit2.Call
import retrofit2.Response

/**
 * 读取应用配置（如发短信前是否要图形验证码）
 */
class ConfigLoader {

    interface ConfigCallback {
        fun onSuccess(course: ConfigEntity)

        fun onFailed()
    }

    fun loadConfig(callback: ConfigCallback) {
        NetworkClient.getInstance().create(UserApiService::class.java).getConfig(KtParams().build())
                .enqueue(object : QmCallBack<BaseEntity<ConfigEntity>>() {
                    override fun onResponse(call: Call<BaseEntity<ConfigEntity>>?, response: Response<BaseEntity<ConfigEntity>>?) {
                        super.onResponse(call, response)
                        val data = response?.body()?.takeIf { it.isSuccess }?.data
                        if (data != null) callback.onSuccess(data) else callback.onFailed()
                    }

                    override fun onFailure(call: Call<BaseEntity<ConfigEntity>>?, t: Throwable?) {
                        super.onFailure(call, t)
                        callback.onFailed()
                    }
                })
    }
}
