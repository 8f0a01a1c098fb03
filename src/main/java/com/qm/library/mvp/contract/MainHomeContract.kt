/*
 * Declares MVP roles for the home course list and the purchased list. Views receive data together
 * with a load type, and presenters extend IPresent so they follow the page lifecycle. Model
 * callbacks report success or an error.
 */
package com.qm.library.mvp.contract

import com.qm.course.entity.CourseEntity
import com.qm.course.entity.PurchasedEntity
import com.qm.library.mvp.present.IPresent

interface MainHomeContract {

    interface IHomeView : IBaseView {
        fun updateUI(course: ArrayList<CourseEntity>, loadType: Int)
    }

    abstract class IHomePresent : IPresent() {
        abstract fun loadCourseList(loadType: Int)

        abstract fun loadFeatureList(loadType: Int)
    }

    interface IHomeModel {
        fun onSuccess(course: ArrayList<CourseEntity>)

        fun onError()
    }

    /**
     * This view is not an IBaseView but declares the same method names, so a class implementing
     * both satisfies both with one method each.
     */
    interface IPurchasedView {
        fun showStateView(errorType: Int, loadType: Int)

        fun showLoading()

        fun showContentView()

        fun dismissLoading()

        fun showPurchasedList(list: ArrayList<PurchasedEntity>, loadType: Int)
    }

    abstract class IPurchasedPresent : IPresent() {
        abstract fun loadPurchasedList(loadType: Int)
    }

    interface IPurchasedModel {
        fun onSuccess(list: ArrayList<PurchasedEntity>)

        fun onError(tips: String)
    }
}
