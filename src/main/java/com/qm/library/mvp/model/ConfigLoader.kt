/*
 * Fetches the config with the common KtParams and turns a null body or a failed request into
 * onFailed. The service is created on every call, so each load uses the base URL current at that
 * moment.
 */
package com.qm.library.mvp.model

import com.qm.course.api.UserApiService
import com.qm.course.entity.ConfigEntity
import com.qm.course.helper.KtParams
import com.qm.course.mvp.model.ResultCallBack
import com.qm.library.net.NetworkClient

/**
 * 读取应用配置（如发短信前是否要图形验证码）
 */
class ConfigLoader {

    interface ConfigCallback {
        fun onSuccess(config: ConfigEntity)

        fun onFailed()
    }

    fun loadConfig(callback: ConfigCallback) {
        NetworkClient.getInstance().create(UserApiService::class.java).getConfig(KtParams().build())
                .enqueue(ResultCallBack({ data -> if (data != null) callback.onSuccess(data) else callback.onFailed() },
                        { callback.onFailed() }))
    }
}
