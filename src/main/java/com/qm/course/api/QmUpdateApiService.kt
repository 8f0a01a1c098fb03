/*
 * A single form-post endpoint that checks for an app update and parses the reply as a BaseEntity
 * of UpdateInfo.
 */
package com.qm.course.api

import com.qm.course.retrofit.entity.BaseEntity
import com.qm.course.retrofit.entity.UpdateInfo
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface QmUpdateApiService {
    @FormUrlEncoded
    @POST("v1/app/check-update")
    fun checkUpdate(@FieldMap params: LinkedHashMap<String, String>): Call<BaseEntity<UpdateInfo>>
}
