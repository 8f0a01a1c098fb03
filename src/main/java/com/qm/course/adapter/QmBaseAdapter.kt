/*
 * Base list adapter that owns its data list and binds every holder in a fixed sequence: shared
 * click listener and playing code first, then the subclass's before-hook, the holder's own
 * bindData, and the after-hook. Subclasses supply holders per view type through createHolder.
 * replace and addMore change the list and notify the view, while setPlayingCode and reset record
 * state that reaches holders on the next binding.
 */
package com.qm.course.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.qm.course.adapter.holder.BaseHolder
import com.qm.course.adapter.holder.TagHolder
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.TagEntity

abstract class QmBaseAdapter<T>
(private val context: Context, private val datas: ArrayList<T>) : RecyclerView.Adapter<BaseHolder<T>>() {
    private var onItemClickListener: OnListItemClickListener? = null
    // When set, the next TagHolder that gets bound is reset once
    private var isReset = true

    /**
     * 重置状态
     */
    open fun reset() {
        // Nothing is redrawn here; the flag only takes effect when a holder is next bound.
        isReset = true
    }

    private var playingCode = ""
    fun setPlayingCode(code: String) {
        playingCode = code
        // Rebinds every row, so each holder receives the new code in onBindViewHolder.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseHolder<T> {

        return createHolder(i)
    }

    /**
     * 更新数据源
     */
    fun replace(courseEntities: ArrayList<T>) {
        // The list is cleared and refilled in place, and a full refresh follows because rows may
        // have changed anywhere.
        datas.clear()
        datas.addAll(courseEntities)
        notifyDataSetChanged()
    }

    fun addMore(courseEntities: ArrayList<T>) {
        val size = datas.size
        datas.addAll(courseEntities)
        // Example: with 10 rows, adding 5 reports an insertion at index 10 with count 5, so the
        // existing rows keep their views.
        notifyItemRangeInserted(size, courseEntities.size)
    }

    override fun getItemCount(): Int {
        return datas.size
    }


    fun setOnItemClickListener(onItemClickListener: OnListItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * 对列表的条目进行监听操作
     */
    interface OnListItemClickListener {
        /**
         * 点击课程项
         *
         * @param courseEntity 点击当前的课程实体类
         */
        fun onCourseClick(courseEntity: CourseEntity)

        fun onTagClick(tagEntity: TagEntity, isRefresh: Boolean)
    }

    override fun onBindViewHolder(holder: BaseHolder<T>, i: Int) {
        // Holders that are not a TagHolder leave the flag set, so the reset waits for the first
        // TagHolder that gets bound.
        if (isReset && holder is TagHolder) {
            holder.reset()
            isReset = false
        }
        // The listener and playing code are set before the hooks and bindData, so all three can
        // rely on them.
        holder.setOnItemClickListener(onItemClickListener)
        holder.setPlayingCode(playingCode)
        bindDataBefore(holder, i)
        holder.bindData(datas[i])
        bindDataAfter(holder, i)
    }

    /**
     * 创建对应的ViewHolder
     *
     * @param viewType viewType
     * @return 对应的holder
     */
    abstract fun createHolder(viewType: Int): BaseHolder<T>

    /**
     * holder初始化后的调整
     *
     * @param holder   当前holder
     * @param position 当前position
     */
    abstract fun bindDataBefore(holder: BaseHolder<T>, position: Int)

    /**
     * 更新后的数据调整
     *
     * @param holder   当前holder
     * @param position 当前position
     */
    abstract fun bindDataAfter(holder: BaseHolder<T>, position: Int)

    /**
     * 自定义的全空的viewHolder
     */
    inner class EmptyHolder(context: Context, view: View) : BaseHolder<T>(context, view) {

        // Binds nothing, so the inflated view is shown exactly as it was created.
        override fun bindData(course: T) {

        }
    }
}
