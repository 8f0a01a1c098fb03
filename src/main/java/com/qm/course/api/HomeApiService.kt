/*
 * Two form-post endpoints: home page data parsed into HomeBody and the user's purchased courses
 * parsed into PurchasedBody, both wrapped in BaseEntity.
 */
package com.qm.course.api

import com.qm.course.entity.HomeBody
import com.qm.course.entity.PurchasedBody
import com.qm.course.retrofit.entity.BaseEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 首页与已购课程
 */
interface HomeApiService {
    @FormUrlEncoded
    @POST("v1/home/index")
    fun getHomeIndex(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<HomeBody>>

    @FormUrlEncoded
    @POST("v1/user/my-courses")
    fun getMyCourses(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<PurchasedBody>>
}
