/*
 * Groups the view, presenter and callback contracts for the course player screen. The presenter's
 * load methods take a loadType that comes back to the view in onDataLoaded and onError, so the
 * view can tell which request each result belongs to. AudioPlayCallback is the form AudioPlayModel
 * uses to hand request results back.
 */
package com.qm.course.mvp

import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.WxPayEntity
import com.qm.library.mvp.present.IPresent

/**
 * 课程详情、目录、领取与购买
 */
interface AudioPlayContract {

    interface IMediaPlayerView<T> {
        fun showLoading()

        fun dismissLoading()

        fun onError(errorType: Int, loadType: Int)

        fun onRequestSuccess()

        fun onDataLoaded(data: T, loadType: Int)

        fun showToast(tips: String)

        /**
         * 1 领取成功，2 取消支付，3 完成支付
         */
        fun onOperationSuccess(type: Int)

        fun onLoadFailed(tips: String)

        fun onPayOrderLoaded(entity: WxPayEntity)

        fun onDetailsLoaded(details: DetailsEntity)
    }

    abstract class IMediaPlayPresent : IPresent() {
        abstract fun loadAudioList(loadType: Int, cCode: String, eCode: String)

        abstract fun loadDetailsInfo(loadType: Int, cCode: String)

        abstract fun getFreeCourse(cCode: String)

        abstract fun cancelPay(cCode: String)

        abstract fun finishPay(cCode: String)

        abstract fun buildPayOrder(cCode: String, price: String)

        abstract fun getCatalog(cCode: String, page: Int)
    }

    /**
     * AudioPlayModel calls onFailure with an empty string when a reply carries no data, so
     * onSuccess always gets non-null data.
     */
    interface AudioPlayCallback<T> {
        fun onSuccess(data: T)

        fun onFailure(tips: String)
    }
}
