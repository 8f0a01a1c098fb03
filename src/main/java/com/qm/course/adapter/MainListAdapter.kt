package com.qm.course.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.adapter.holder.BaseHolder
import com.qm.course.adapter.holder.BigImgHolder
import com.qm.course.adapter.holder.CourseLeftPosterHolder
import com.qm.course.adapter.holder.CourseRightPosterHolder
import com.qm.course.adapter.holder.FocusHolder
import com.qm.course.adapter.holder.FreeTipsHolder
import com.qm.course.adapter.holder.LAYOUT_TYPE_1
import com.qm.course.adapter.holder.LAYOUT_TYPE_10
import com.qm.course.adapter.holder.LAYOUT_TYPE_2
import com.qm.course.adapter.holder.LAYOUT_TYPE_3
import com.qm.course.adapter.holder.LAYOUT_TYPE_4
import com.qm.course.adapter.holder.LAYOUT_TYPE_5
import com.qm.course.adapter.holder.LAYOUT_TYPE_6
import com.qm.course.adapter.holder.LAYOUT_TYPE_8
import com.qm.course.adapter.holder.LAYOUT_TYPE_9
import com.qm.course.adapter.holder.MainTabHolder
import com.qm.course.adapter.holder.PresentCourseHolder
import com.qm.course.adapter.holder.TitleHolder
import com.qm.course.adapter.holder.VideoCourseHolder
import com.qm.course.entity.CourseEntity

/**
 * 首页列表：每种 viewType 一个布局和 holder
 */
class MainListAdapter(val context: Context, var datas: ArrayList<CourseEntity>) : QmBaseAdapter<CourseEntity>(context, datas) {

    override fun createHolder(viewType: Int): BaseHolder<CourseEntity> {
        val layout = when (viewType) {
            LAYOUT_TYPE_1 -> R.layout.qm_adapter_main_list_focus_item
            LAYOUT_TYPE_2 -> R.layout.qm_adapter_main_list_tab_item
            LAYOUT_TYPE_3 -> R.layout.qm_adapter_main_list_title_item
            LAYOUT_TYPE_4 -> R.layout.qm_adapter_main_list_left_poster_item
            LAYOUT_TYPE_5 -> R.layout.qm_adapter_main_list_big_img_item
            LAYOUT_TYPE_6 -> R.layout.qm_adapter_main_list_video_course_item
            LAYOUT_TYPE_8 -> R.layout.qm_adapter_main_list_right_poster_item
            LAYOUT_TYPE_9 -> R.layout.qm_adapter_main_list_free_tips_item
            LAYOUT_TYPE_10 -> R.layout.qm_adapter_main_list_present_item
            else -> 0
        }
        if (layout == 0) return EmptyHolder(context, TextView(context))
        val view = LayoutInflater.from(context).inflate(layout, null)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return when (viewType) {
            LAYOUT_TYPE_1 -> FocusHolder(context, view)
            LAYOUT_TYPE_2 -> MainTabHolder(context, view)
            LAYOUT_TYPE_3 -> TitleHolder(context, view)
            LAYOUT_TYPE_4 -> CourseLeftPosterHolder(context, view)
            LAYOUT_TYPE_5 -> BigImgHolder(context, view)
            LAYOUT_TYPE_6 -> VideoCourseHolder(context, view)
            LAYOUT_TYPE_8 -> CourseRightPosterHolder(context, view)
            LAYOUT_TYPE_9 -> FreeTipsHolder(context, view)
            else -> PresentCourseHolder(context, view)
        }
    }

    override fun getItemViewType(position: Int): Int = datas[position].viewType()

    override fun getItemId(position: Int): Long = position.toLong()

    override fun bindDataBefore(holder: BaseHolder<CourseEntity>, position: Int) {}

    override fun bindDataAfter(holder: BaseHolder<CourseEntity>, position: Int) {}
}
