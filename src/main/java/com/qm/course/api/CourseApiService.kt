/*
 * Declares the course and order endpoints as Retrofit form posts. Each takes its fields as a map
 * and returns an unexecuted Call whose body is a BaseEntity wrapping the typed data. LinkedHashMap
 * keeps insertion order, so fields are encoded in the order the caller added them. Paths are
 * relative to the Retrofit base URL.
 */
package com.qm.course.api

import com.qm.course.entity.AudioPlayEntity
import com.qm.course.entity.ChannelEntity
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.EmptyEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.retrofit.entity.BaseEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 课程：栏目、详情、目录、播放地址、领取、订单、学习记录
 */
interface CourseApiService {
    @FormUrlEncoded
    @POST("v1/course/channel")
    fun getChannel(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<ChannelEntity>>

    @FormUrlEncoded
    @POST("v1/course/details")
    fun getDetails(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<DetailsEntity>>

    /**
     * Shares DetailsEntity with getDetails, so a catalog response is parsed into the same type as
     * the details, including its list of episodes.
     */
    @FormUrlEncoded
    @POST("v1/course/catalog")
    fun getCatalog(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<DetailsEntity>>

    @FormUrlEncoded
    @POST("v1/course/audio-list")
    fun getAudioList(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<AudioPlayEntity>>

    @FormUrlEncoded
    @POST("v1/course/episode")
    fun getEpisode(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<PlayerEntity>>

    @FormUrlEncoded
    @POST("v1/course/free-get")
    fun freeCourse(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<EmptyEntity>>

    /**
     * The reply carries the WeChat fields that WxPayEntity.buildPayReq turns into a PayReq.
     */
    @FormUrlEncoded
    @POST("v1/order/create")
    fun buildPayOrder(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<WxPayEntity>>

    @FormUrlEncoded
    @POST("v1/order/cancel")
    fun cancelPay(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<EmptyEntity>>

    @FormUrlEncoded
    @POST("v1/order/finish")
    fun finishPay(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<EmptyEntity>>

    @FormUrlEncoded
    @POST("v1/course/play-record")
    fun commitPlayRecord(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<EmptyEntity>>
}
