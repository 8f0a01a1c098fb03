/*
 * Declares user endpoints as Retrofit calls; all of them except postUser have fixed relative
 * paths.
 */
package com.qm.course.api

import com.qm.course.entity.ConfigEntity
import com.qm.course.entity.TicketBody
import com.qm.course.entity.UserEntity
import com.qm.course.retrofit.entity.BaseEntity
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 用户：配置、登录、资料、优惠券
 */
interface UserApiService {
    @FormUrlEncoded
    @POST("v1/user/tickets")
    fun getTicketList(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<TicketBody>>

    @FormUrlEncoded
    @POST("v1/site/config")
    fun getConfig(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<ConfigEntity>>

    @FormUrlEncoded
    @POST("v1/user/send-code")
    fun sendCode(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<Any>>

    @FormUrlEncoded
    @POST
    fun postUser(@Url url: String, @FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<UserEntity>>

    /**
     * Multipart upload: params go into the query string, not the body, and the body holds only the
     * file part.
     */
    @Multipart
    @POST("v1/user/upload-avatar")
    fun uploadAvatar(@QueryMap params: LinkedHashMap<String, String>, @Part file: MultipartBody.Part): Call<BaseEntity<String>>
}
