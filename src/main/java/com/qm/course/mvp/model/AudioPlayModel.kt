/*
 * Wraps the course API calls for the player flow. Each request is sent asynchronously, and one
 * private enqueue helper turns the BaseEntity reply into AudioPlayCallback calls. The typed
 * requests pass through directly, while the list and details calls are cast to the caller's type
 * parameter. commitPlayRecord builds its own params and reports its result to no caller.
 */
package com.qm.course.mvp.model

import com.qm.course.api.CourseApiService
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.EmptyEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.helper.KtParams
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.retrofit.entity.BaseEntity
import com.qm.library.net.NetworkClient
import retrofit2.Call

/**
 * 课程详情、目录、领取、订单与学习记录的请求
 */
class AudioPlayModel {
    /**
     * One service instance per model, created from the shared NetworkClient.
     */
    private val api = NetworkClient.getInstance().create(CourseApiService::class.java)

    /** 音频列表（AudioPlayEntity） */
    fun <T> loadAudioList(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<T>) {
        // The cast is unchecked because T is erased at runtime, so a mismatched T shows up only as
        // a ClassCastException where the callback uses the data.
        @Suppress("UNCHECKED_CAST")
        enqueue(api.getAudioList(params) as Call<BaseEntity<T>>, callback)
    }

    /** 课程详情（DetailsEntity） */
    fun <T> loadDetails(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<T>) {
        @Suppress("UNCHECKED_CAST")
        enqueue(api.getDetails(params) as Call<BaseEntity<T>>, callback)
    }

    fun freeCourse(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<EmptyEntity>) =
            enqueue(api.freeCourse(params), callback)

    fun cancelPay(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<EmptyEntity>) =
            enqueue(api.cancelPay(params), callback)

    fun finishPay(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<EmptyEntity>) =
            enqueue(api.finishPay(params), callback)

    fun buildPayOrder(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<WxPayEntity>) =
            enqueue(api.buildPayOrder(params), callback)

    fun loadCatalog(params: LinkedHashMap<String, String>, callback: AudioPlayContract.AudioPlayCallback<DetailsEntity>) =
            enqueue(api.getCatalog(params), callback)

    /** 提交本次学习记录，结果不回调 */
    fun commitPlayRecord(entity: PlayerEntity) {
        // Null codes become empty strings and the duration is sent as its decimal string; for
        // example, a real_learn_duration of 125 is sent as "125".
        val params = KtParams().add("c_code", entity.c_code ?: "").add("e_code", entity.e_code ?: "")
                .add("duration", entity.real_learn_duration.toString()).build()
        // QmCallBack receives the result, so no caller is told of success or failure.
        api.commitPlayRecord(params).enqueue(QmCallBack())
    }

    private fun <T> enqueue(call: Call<BaseEntity<T>>, callback: AudioPlayContract.AudioPlayCallback<T>) {
        // A successful reply with null data is reported as onFailure with an empty message, so
        // onSuccess always receives non-null data.
        call.enqueue(ResultCallBack({ data -> if (data != null) callback.onSuccess(data) else callback.onFailure("") },
                { callback.onFailure(it) }))
    }
}
