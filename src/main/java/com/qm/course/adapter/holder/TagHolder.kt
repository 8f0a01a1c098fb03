/*
 * Shows a row of channel tags inside a flow layout and marks which tag is selected. bindData fills
 * the layout only once, from the first tag list, until reset allows a rebuild. notify stores the
 * selected tag and updates each item's selected state without inflating again. Each tag view
 * carries its TagItemHolder in its view tag, which is how refreshes reach the items. A user tap
 * reports onTagClick with true, while a rebuild that finds the stored selection reports it with
 * false.
 */
package com.qm.course.adapter.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.TagEntity
import com.qm.library.widget.TagFlowLayout
import java.util.ArrayList

class TagHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    //频道标签View
    private val mListView1 = view.findViewById<TagFlowLayout>(R.id.channelTagList1)
    private val mLine1 = view.findViewById<View>(R.id.tagLine1)
    private var mSelectedTag: TagEntity? = null
    //频道是否开始显示
    private var mIsInit: Boolean = false

    /**
     * After the first call, later binds are ignored until reset clears mIsInit, even if
     * channelTags changes.
     */
    override fun bindData(course: CourseEntity) {
        if (mIsInit) {
            return
        }
        if (course.channelTags.size > 0) {
            fillData(mListView1, course.channelTags[0])
        }
        mIsInit = true
    }

    override fun reset() {
        mIsInit = false
    }

    fun notify(selectTag: TagEntity?) {
        mSelectedTag = selectTag
        // A null selection is still stored, but no item is updated.
        mSelectedTag?.let {
            notifyRefresh(it, mListView1)
        }
    }

    fun show() {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            mListView1.visibility = View.VISIBLE
        }
    }

    fun hide() {
        // INVISIBLE keeps the header's space in the layout. The tag list itself collapses to GONE
        // only if it has no children, and show makes both visible again.
        view.visibility = View.INVISIBLE
        if (mListView1.childCount == 0) {
            mListView1.visibility = View.GONE
        }
    }

    fun isShowing(): Boolean {
        return view.visibility == View.VISIBLE
    }

    private fun notifyRefresh(entity: TagEntity, parent: TagFlowLayout) {
        val count = parent.childCount
        for (index in 0 until count) {
            val view = parent.getChildAt(index)
            val tag = view.tag
            if (tag != null) {
                // Children whose view tag is not a TagItemHolder are skipped.
                if (tag is TagItemHolder) {
                    tag.refresh(entity)
                }
            }
        }
    }

    /**
     * 填充列表数据
     */
    private fun fillData(parent: TagFlowLayout, tags: ArrayList<TagEntity>) {
        // Every rebuild discards old item views and inflates one new view per tag.
        parent.removeAllViews()
        var itemHolder: TagItemHolder
        mSelectedTag?.let { selectedTag ->
            for (tag in tags) {
                // 获取展示View
                val view = LayoutInflater.from(context).inflate(R.layout.qm_widget_channel_tag_item_layout, null)
                itemHolder = TagItemHolder(view)
                itemHolder.bindData(tag)
                itemHolder.refresh(selectedTag)
                // Every tag whose value matches the stored selection is reported with false, so
                // duplicate values produce one callback each.
                if (TextUtils.equals(tag.value, selectedTag.value)) {
                    mOnItemClickListener?.onTagClick(tag, false)
                }
                parent.addView(itemHolder.view)
            }
        } ?: run {
            for (tag in tags) {
                // 获取展示View
                val view = LayoutInflater.from(context).inflate(R.layout.qm_widget_channel_tag_item_layout, null)
                itemHolder = TagItemHolder(view)
                itemHolder.bindData(tag)
                parent.addView(itemHolder.view)
            }
        }

    }

    /**
     * 标签单独一个Holder
     */
    inner class TagItemHolder(var view: View) {

        /**
         * The non-null assertion fails immediately if the inflated layout lacks tagItemTitle.
         */
        private val mTagTv: TextView = view.findViewById<TextView>(R.id.tagItemTitle)!!
        private var mTagEntity: TagEntity? = null

        init {
            // notifyRefresh depends on this back-reference to find the holder from a child view.
            this.view.tag = this
        }

        fun bindData(entity: TagEntity) {
            mTagTv.text = entity.name

            this.view.setOnClickListener {
                mOnItemClickListener?.onTagClick(entity, true)
            }
            // On the first bind mTagEntity is still null, so isSelected is left untouched; only a
            // rebind compares the old and new values.
            mTagEntity?.let {
                this.view.isSelected = TextUtils.equals(it.value, entity.value)
            }
            mTagEntity = entity
        }

        fun refresh(entity: TagEntity) {
            // Selected exactly when this item's value equals the given tag's value. Before any
            // bindData call this does nothing.
            mTagEntity?.let {
                this.view.isSelected = TextUtils.equals(it.value, entity.value)
            }
        }
    }

}
