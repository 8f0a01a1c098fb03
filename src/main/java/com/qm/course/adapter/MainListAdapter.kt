/*
 * Turns each CourseEntity's viewType into a layout and a matching holder type for the home list.
 * createHolder inflates the layout chosen by the first when and wraps it in the holder chosen by
 * the second, so both when blocks must list the same constants. getItemViewType reads viewType
 * straight from the item, so the data, not the position, decides each row's style.
 */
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
import com.qm.course.adapter.holder.LAYOUT_TYPE_FOCUS
import com.qm.course.adapter.holder.LAYOUT_TYPE_PRESENT
import com.qm.course.adapter.holder.LAYOUT_TYPE_TABS
import com.qm.course.adapter.holder.LAYOUT_TYPE_TITLE
import com.qm.course.adapter.holder.LAYOUT_TYPE_LEFT_POSTER
import com.qm.course.adapter.holder.LAYOUT_TYPE_BANNER
import com.qm.course.adapter.holder.LAYOUT_TYPE_HORIZON
import com.qm.course.adapter.holder.LAYOUT_TYPE_RIGHT_POSTER
import com.qm.course.adapter.holder.LAYOUT_TYPE_FREE_TIPS
import com.qm.course.adapter.holder.MainTabHolder
import com.qm.course.adapter.holder.PresentCourseHolder
import com.qm.course.adapter.holder.TitleHolder
import com.qm.course.adapter.holder.VideoCourseHolder
import com.qm.course.entity.CourseEntity

/**
 * 首页列表：每种 viewType 一个布局和 holder
 */
class MainListAdapter(val context: Context, var datas: ArrayList<CourseEntity>) : QmBaseAdapter<CourseEntity>(context, datas) {

    /**
     * Example: viewType LAYOUT_TYPE_BANNER picks the big image layout and BigImgHolder, while a
     * viewType matching none of the constants gives layout 0.
     */
    override fun createHolder(viewType: Int): BaseHolder<CourseEntity> {
        val layout = when (viewType) {
            LAYOUT_TYPE_FOCUS -> R.layout.qm_adapter_main_list_focus_item
            LAYOUT_TYPE_TABS -> R.layout.qm_adapter_main_list_tab_item
            LAYOUT_TYPE_TITLE -> R.layout.qm_adapter_main_list_title_item
            LAYOUT_TYPE_LEFT_POSTER -> R.layout.qm_adapter_main_list_left_poster_item
            LAYOUT_TYPE_BANNER -> R.layout.qm_adapter_main_list_big_img_item
            LAYOUT_TYPE_HORIZON -> R.layout.qm_adapter_main_list_video_course_item
            LAYOUT_TYPE_RIGHT_POSTER -> R.layout.qm_adapter_main_list_right_poster_item
            LAYOUT_TYPE_FREE_TIPS -> R.layout.qm_adapter_main_list_free_tips_item
            LAYOUT_TYPE_PRESENT -> R.layout.qm_adapter_main_list_present_item
            else -> 0
        }
        // Unknown view types stop here with a bare TextView, so inflate is never called with
        // resource id 0.
        if (layout == 0) return EmptyHolder(context, TextView(context))
        // Inflated without a parent, so the XML root's layout params are dropped; the next line
        // sets full width and wrap height instead.
        val view = LayoutInflater.from(context).inflate(layout, null)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return when (viewType) {
            LAYOUT_TYPE_FOCUS -> FocusHolder(context, view)
            LAYOUT_TYPE_TABS -> MainTabHolder(context, view)
            LAYOUT_TYPE_TITLE -> TitleHolder(context, view)
            LAYOUT_TYPE_LEFT_POSTER -> CourseLeftPosterHolder(context, view)
            LAYOUT_TYPE_BANNER -> BigImgHolder(context, view)
            LAYOUT_TYPE_HORIZON -> VideoCourseHolder(context, view)
            LAYOUT_TYPE_RIGHT_POSTER -> CourseRightPosterHolder(context, view)
            LAYOUT_TYPE_FREE_TIPS -> FreeTipsHolder(context, view)
            else -> PresentCourseHolder(context, view)
        }
    }

    override fun getItemViewType(position: Int): Int = datas[position].viewType

    /**
     * Ids equal positions, so an item that moves or has rows inserted before it gets a different
     * id than before.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Both hooks are empty, so nothing extra runs before or after binding in this adapter.
     */
    override fun bindDataBefore(holder: BaseHolder<CourseEntity>, position: Int) {}

    override fun bindDataAfter(holder: BaseHolder<CourseEntity>, position: Int) {}
}
