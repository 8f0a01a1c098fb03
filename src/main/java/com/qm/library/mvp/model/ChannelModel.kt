package com.qm.library.mvp.model

import com.qm.course.api.CourseApiService
import com.qm.course.entity.ChannelEntity
import com.qm.course.mvp.model.QmCallBack
import com.qm.course.retrofit.entity.BaseEntity
import com.qm.library.mvp.contract.ChannelContract
import com.qm.library.net.NetworkClient
import retrofit2.Call
import retrofit2.Response

/**
 * 栏目页课程列表
 */
class ChannelModel {
    private val api = NetworkClient.getInstance().create(CourseApiService::class.java)

    fun requestList(params: LinkedHashMap<String, String>, callback: ChannelContract.ChannelCallback) {
        api.getChannel(params).enqueue(object : QmCallBack<BaseEntity<ChannelEntity>>() {
            override fun onResponse(call: Call<BaseEntity<ChannelEntity>>?, response: Response<BaseEntity<ChannelEntity>>?) {
                super.onResponse(call, response)
                val data = response?.body()?.takeIf { it.isSuccess }?.data
                if (data != null) callback.onSuccess(data) else callback.onFailure()
            }

            override fun onFailure(call: Call<BaseEntity<ChannelEntity>>?, t: Throwable?) {
                super.onFailure(call, t)
                callback.onFailure()
            }
        })
    }
}
