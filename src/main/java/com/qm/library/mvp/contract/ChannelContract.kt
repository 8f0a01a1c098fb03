/*
 * Groups the channel page's MVP roles. The view shows a ChannelEntity for a load type, the
 * presenter loads courses by string filters and page, and the callback reports the result.
 */
package com.qm.library.mvp.contract

import com.qm.course.entity.ChannelEntity
import com.qm.library.mvp.present.IPresent

interface ChannelContract {

    interface IChannelView : IBaseView {
        fun showCourse(course: ChannelEntity, loadType: Int)
    }

    abstract class IChannelPresent : IPresent() {
        abstract fun loadReadCourseList(type: String, category: String, form: String, page: String, loadType: Int)
    }

    interface ChannelCallback {
        fun onSuccess(course: ChannelEntity)

        fun onFailure()
    }
}
