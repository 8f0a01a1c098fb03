/*
 * Fetches one page of category courses for a ChannelContract view. loadReadCourseList first checks
 * the network, then builds the type, category, form and page parameters and hands them to
 * ChannelModel, whose callback updates the view. A callback stops early once isViewDetached() is
 * true, and onDestroy nulls view so any later result reaches nothing.
 */
package com.qm.course.mvp.present

import com.qm.course.entity.ChannelEntity
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.library.mvp.contract.ChannelContract
import com.qm.library.mvp.model.ChannelModel

/**
 * des: 分类课程Present
 */
class ChannelPresent(var view: ChannelContract.IChannelView?) : ChannelContract.IChannelPresent() {

    private val model: ChannelModel = ChannelModel()

    /**
     * With loadType 1 and no network, the view gets state 5 and no request is sent. With loadType
     * 2 and no network, the call returns without changing the view. Only loadType 1 shows loading
     * up front.
     */
    override fun loadReadCourseList(type: String, category: String, form: String, page: String, loadType: Int) {
        if (!checkNet()) {
            if (loadType == 1) {
                view?.showState(5, loadType)
            }
            return
        }
        if (loadType == 1) {
            view?.showLoading()
            view?.showContent()
        }
        val params = KtParams()
                .add("type", type)
                .add("category", category)
                .add("form", form)
                .add("page", page).build()
        model.requestList(params, object : ChannelContract.ChannelCallback {
            override fun onSuccess(course: ChannelEntity) {
                if (isViewDetached()) return
                view?.showContent()
                view?.hideLoading()
                view?.showCourse(course, loadType)
            }

            override fun onFailure() {
                if (isViewDetached()) return
                view?.showState(1, loadType)
                view?.hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        view = null
    }
}
