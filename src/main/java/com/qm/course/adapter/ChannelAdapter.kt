/*
 * Chooses a row holder for each CourseEntity from its viewType: a tag header, a left-poster course
 * row or a series-course row, each built from its own inflated layout. The selected tag set
 * through setSelectTags is kept here and only reaches the header when a TagHolder goes through
 * bindDataBefore, so a new selection shows only after the list rebinds.
 */
package com.qm.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.qm.course.R
import com.qm.course.adapter.holder.BaseHolder
import com.qm.course.adapter.holder.CourseLeftPosterHolder
import com.qm.course.adapter.holder.LAYOUT_TYPE_CHANNEL_TAGS
import com.qm.course.adapter.holder.LAYOUT_TYPE_HORIZON
import com.qm.course.adapter.holder.LAYOUT_TYPE_LEFT_POSTER
import com.qm.course.adapter.holder.ListenCourseHolder
import com.qm.course.adapter.holder.TagHolder
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.TagEntity

class ChannelAdapter(val context: Context, var datas: ArrayList<CourseEntity>) : QmBaseAdapter<CourseEntity>(context, datas) {

    /**
     * Rows are inflated with a null parent, so the layout's own root layout params are not taken
     * from any list container.
     */
    override fun createHolder(viewType: Int): BaseHolder<CourseEntity> {
        var holder: BaseHolder<CourseEntity>? = null
        when (viewType) {
            LAYOUT_TYPE_CHANNEL_TAGS -> { //课程频道tag头部
                val view = LayoutInflater.from(context).inflate(R.layout.qm_widget_channel_tag_layout, null)
                holder = TagHolder(context, view)
            }
            LAYOUT_TYPE_LEFT_POSTER -> { //课程频道普通课程
                val view = LayoutInflater.from(context).inflate(R.layout.qm_adapter_main_list_left_poster_item, null)
                holder = CourseLeftPosterHolder(context, view)
            }
            LAYOUT_TYPE_HORIZON -> { //听课频道 系列课
                val view = LayoutInflater.from(context).inflate(R.layout.qm_adapter_main_list_listen_course_item, null)
                holder = ListenCourseHolder(context, view)
            }
        }
        // Any other view type gets an EmptyHolder on a bare TextView, so an unknown
        // entity type shows as a blank row instead of failing.
        if (holder == null) {
            holder = EmptyHolder(context, TextView(context))
        }
        return holder
    }

    /**
     * Only the tag header takes extra state; every other holder type passes through unchanged, and
     * bindDataAfter adds nothing.
     */
    override fun bindDataBefore(holder: BaseHolder<CourseEntity>, position: Int) {
        if (holder is TagHolder) {
            holder.notify(selectedTag)
        }
    }

    override fun bindDataAfter(holder: BaseHolder<CourseEntity>, position: Int) {

    }

    /**
     * The entity decides its own row type, and that value is the viewType createHolder receives; a
     * position outside datas throws.
     */
    override fun getItemViewType(position: Int): Int {
        return datas[position].viewType
    }


    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private var selectedTag:TagEntity? = null;

    /**
     * Only stores the tag and triggers no refresh; a null value clears the selection for the next
     * header bind.
     */
    fun setSelectTags(selectTag:TagEntity?){
        selectedTag = selectTag
    }

}
