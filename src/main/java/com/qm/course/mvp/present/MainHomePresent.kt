/*
 * Loads home page course lists for a MainHomeContract view through MainHomeModel. loadCourseList
 * sends an empty parameter set to requestList, and loadFeatureList calls requestFeatureList. Both
 * pass the resulting ArrayList<CourseEntity> to updateUI along with the caller's loadType. The
 * view is a non-null val that is never cleared, so the callbacks rely on isViewDetached() alone to
 * stop touching it.
 */
package com.qm.course.mvp.present

import com.qm.course.entity.CourseEntity
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.library.mvp.contract.MainHomeContract
import com.qm.library.mvp.model.MainHomeModel
import java.util.ArrayList

/**
 * des: 主页Present
 */
class MainHomePresent(val view: MainHomeContract.IHomeView) : MainHomeContract.IHomePresent() {

    private val model: MainHomeModel = MainHomeModel()

    /**
     * With loadType 1 the view shows loading and content before the request, and gets state 5 when
     * offline. Any other value, such as 2, leaves the current screen unchanged until updateUI
     * runs, or until state 1 arrives on error.
     */
    override fun loadCourseList(loadType: Int) {
        if (!checkNet()) {
            if (loadType == 1) {
                view.showState(5, loadType)
            }
            return
        }
        if (loadType == 1) {
            view.showLoading()
            view.showContent()
        }
        // The built parameter set has no entries, so requestList receives only what KtParams
        // itself puts in.
        val params = KtParams().build()
        model.requestList(params, object : MainHomeContract.IHomeModel {
            override fun onSuccess(course: ArrayList<CourseEntity>) {
                if (isViewDetached()) return
                view.showContent()
                view.hideLoading()
                view.updateUI(course, loadType)
            }

            override fun onError() {
                if (isViewDetached()) return
                view.showState(1, loadType)
                view.hideLoading()
            }
        })
    }

    /**
     * Follows the same offline, loading and callback steps as loadCourseList. The only difference
     * is the model call, which takes no parameters.
     */
    override fun loadFeatureList(loadType: Int) {
        if (!checkNet()) {
            if (loadType == 1) {
                view.showState(5, loadType)
            }
            return
        }
        if (loadType == 1) {
            view.showLoading()
            view.showContent()
        }
        model.requestFeatureList(object : MainHomeContract.IHomeModel {
            override fun onSuccess(course: ArrayList<CourseEntity>) {
                if (isViewDetached()) return
                view.showContent()
                view.hideLoading()
                view.updateUI(course, loadType)
            }

            override fun onError() {
                if (isViewDetached()) return
                view.showState(1, loadType)
                view.hideLoading()
            }
        })
    }

}
