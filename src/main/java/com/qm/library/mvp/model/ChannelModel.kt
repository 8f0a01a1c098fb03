/*
 * Requests the channel list with the given parameters and routes the outcome to ChannelCallback; a
 * null body counts as a failure, just like a failed request.
 */
package com.qm.library.mvp.model

import com.qm.course.api.CourseApiService
import com.qm.course.mvp.model.ResultCallBack
import com.qm.library.mvp.contract.ChannelContract
import com.qm.library.net.NetworkClient

/**
 * 栏目页课程列表
 */
class ChannelModel {
    /**
     * The service is created once per model, so a later base URL change does not reach a model
     * that already exists.
     */
    private val api = NetworkClient.getInstance().create(CourseApiService::class.java)

    fun requestList(params: LinkedHashMap<String, String>, callback: ChannelContract.ChannelCallback) {
        api.getChannel(params).enqueue(ResultCallBack({ data -> if (data != null) callback.onSuccess(data) else callback.onFailure() },
                { callback.onFailure() }))
    }
}
