/*
 * Fetches the home page and flattens its nested sections into one list of CourseEntity rows, each
 * tagged with a layout type for the adapter. It also fetches the purchased-course list.
 * requestList makes a blocking call on a cached executor thread and posts its result through a
 * main-looper Handler, so that callback runs on the main thread. requestPurchasedList instead
 * enqueues its call and reports from a QmCallBack subclass. In both methods, each branch of the
 * shown code ends by calling the callback's onSuccess or onError.
 */
package com.qm.library.mvp.model

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.qm.course.adapter.holder.LAYOUT_TYPE_BANNER
import com.qm.course.adapter.holder.LAYOUT_TYPE_FOCUS
import com.qm.course.adapter.holder.LAYOUT_TYPE_FREE_TIPS
import com.qm.course.adapter.holder.LAYOUT_TYPE_HORIZON
import com.qm.course.adapter.holder.LAYOUT_TYPE_LEFT_POSTER
import com.qm.course.adapter.holder.LAYOUT_TYPE_PRESENT
import com.qm.course.adapter.holder.LAYOUT_TYPE_RIGHT_POSTER
import com.qm.course.adapter.holder.LAYOUT_TYPE_TABS
import com.qm.course.adapter.holder.LAYOUT_TYPE_TITLE
import com.qm.course.api.HomeApiService
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.PurchasedBody
import com.qm.course.greendao.UserManager
import com.qm.course.helper.SpHelper
import com.qm.course.mvp.model.QmCallBack
import com.qm.course.retrofit.entity.BaseEntity
import com.qm.library.mvp.contract.MainHomeContract
import com.qm.library.net.NetworkClient
import com.qm.library.utils.ExecutorUtils
import retrofit2.Call
import retrofit2.Response

/**
 * Holds no per-request state; mApi is created once per model instance from
 * NetworkClient.getInstance().
 */
class MainHomeModel {

    private val mApi: HomeApiService = NetworkClient.getInstance().create(HomeApiService::class.java)!!

    /**
     * Rows are added in this order: a focus row, a tabs row, and then, for each section, a title
     * row followed by that section's item rows. An empty focus or tabs list adds no row for it.
     */
    fun requestList(params: LinkedHashMap<String, String>, callBack: MainHomeContract.IHomeModel) {
        ExecutorUtils.executeCached(Runnable {
            try {
                val response = mApi.getHomeIndex(params).execute()
                UserManager.LoginManager.checkLogin(response)
                val baseEntity = response.body()
                // A null body or a body that is not successful posts onError, so no partial list
                // is ever delivered.
                if (baseEntity != null && baseEntity.isSuccess) {
                    val list = ArrayList<CourseEntity>()
                    val data = baseEntity.data
                    if (!data.focus.isEmpty()) {
                        list.add(CourseEntity().apply {
                            viewType = LAYOUT_TYPE_FOCUS
                            focus = data.focus
                        })
                    }
                    if (!data.tabs.isEmpty()) {
                        list.add(CourseEntity().apply {
                            viewType = LAYOUT_TYPE_TABS
                            tabs = data.tabs
                            // The coupon tips ride on the tabs row rather than getting a row of
                            // their own.
                            register_coupon_tips = data.register_coupon_tips

                        })
                    }
                    if (!data.list.isEmpty()) {

                        for (dataEntity in data.list) {
                            // Every item row in this section takes the section's title_visible,
                            // overwriting the item's own value.
                            val titleVisible = dataEntity.title_visible
                            //一级标题
                            dataEntity.viewType = LAYOUT_TYPE_TITLE
                            // The section entity itself becomes the title row; its items are
                            // wrapped in new CourseEntity rows below it.
                            list.add(dataEntity)
                            if (!dataEntity.list.isEmpty()) {
                                //半幅课程暂存，满两个合成一项
                                var halfList = arrayListOf<CourseEntity>()
                                for (listEntity in dataEntity.list) {
                                    // An item whose style matches none of these branches adds no
                                    // row.
                                    when (listEntity.style) {
                                        "banner"//普通 banner
                                        -> {
                                            CourseEntity().let { entity ->
                                                entity.courseEntity = listEntity
                                                listEntity.title_visible = titleVisible
                                                entity.viewType = LAYOUT_TYPE_BANNER
                                                list.add(entity)
                                            }
                                        }
                                        "vertical"//纵向
                                        -> {
                                            CourseEntity().let { entity ->
                                                entity.courseEntity = listEntity
                                                listEntity.title_visible = titleVisible
                                                entity.viewType = LAYOUT_TYPE_LEFT_POSTER
                                                list.add(entity)
                                            }
                                        }
                                        "horizon"//半幅
                                        -> {
                                            // A half-width row is emitted only when the second
                                            // item arrives. For example, items horizon A, banner
                                            // B, horizon C give a banner row for B and then one
                                            // horizon row holding A and C. A single leftover
                                            // horizon item adds nothing, because halfList is
                                            // created fresh for each section.
                                            halfList.add(listEntity)
                                            if (halfList.size == 2) {
                                                CourseEntity().let { entity ->
                                                    entity.courseEntity = listEntity
                                                    listEntity.leftEntity = halfList[0]
                                                    listEntity.rightEntity = halfList[1]
                                                    listEntity.title_visible = titleVisible
                                                    entity.viewType = LAYOUT_TYPE_HORIZON
                                                    halfList.clear()
                                                    halfList  = arrayListOf()
                                                    list.add(entity)
                                                }
                                            }
                                        }
                                        "free_tips"// 免费提示
                                        -> {
                                            CourseEntity().let { entity ->
                                                entity.courseEntity = listEntity
                                                listEntity.title_visible = titleVisible
                                                entity.viewType = LAYOUT_TYPE_FREE_TIPS
                                                list.add(entity)
                                            }
                                        }
                                        "vertical_right_poster" -> {//海报 纵向，右上角
                                            CourseEntity().let { entity ->
                                                entity.courseEntity = listEntity
                                                listEntity.title_visible = titleVisible
                                                entity.viewType = LAYOUT_TYPE_RIGHT_POSTER
                                                list.add(entity)
                                            }
                                        }
                                        "course_present" -> {
                                            CourseEntity().let { entity ->
                                                entity.courseEntity = listEntity
                                                listEntity.title_visible = titleVisible
                                                entity.viewType = LAYOUT_TYPE_PRESENT
                                                list.add(entity)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // c_code is stored as the latest play record only when none is saved yet, so
                    // an existing record is never overwritten by the home response.
                    if (!TextUtils.isEmpty(data.c_code)) {
                        if(TextUtils.isEmpty(SpHelper.getLatestPlayRecord())){
                            SpHelper.setLatestPlayRecord(data.c_code)
                        }
                    }

                    // The callback is posted to the main looper because this code runs on an
                    // executor thread.
                    Handler(Looper.getMainLooper()).post {
                        callBack.onSuccess(list)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        callBack.onError()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post {
                    callBack.onError()
                }
            }
        })

    }

    fun requestPurchasedList(params: LinkedHashMap<String, String>, callBack: MainHomeContract.IPurchasedModel) {
        // This uses enqueue, so Retrofit runs the call asynchronously and no executor is needed
        // here.
        mApi.getMyCourses(params).enqueue(object : QmCallBack<BaseEntity<PurchasedBody>>() {
            override fun onResponse(call: Call<BaseEntity<PurchasedBody>>?, response: Response<BaseEntity<PurchasedBody>>?) {
                // super runs first, so QmCallBack's own handling sees the response before callBack
                // does.
                super.onResponse(call, response)
                val body = response?.body()
                if (body != null) {
                    if (body.isSuccess) {
                        val purchasedBody = body.data
                        if (purchasedBody != null) {
                            // A null list is replaced with an empty one, so onSuccess never
                            // receives null, and an empty result still counts as success.
                            if (purchasedBody.list == null) {
                                purchasedBody.list = arrayListOf()
                            }
                            callBack.onSuccess(purchasedBody.list)
                        } else {
                            callBack.onError("")
                        }
                    } else if (body.isError) {
                        callBack.onError(body.message)
                    } else {
                        callBack.onError("")
                    }
                } else {
                    callBack.onError("")
                }
            }

            override fun onFailure(call: Call<BaseEntity<PurchasedBody>>?, t: Throwable?) {
                // As with onResponse, the base class handles the failure first; callBack then gets
                // an empty message, and the Throwable is not passed on.
                super.onFailure(call, t)
                callBack.onError("")
            }
        })
    }

    fun requestFeatureList(callBack: MainHomeContract.IHomeModel) {
    }


}
