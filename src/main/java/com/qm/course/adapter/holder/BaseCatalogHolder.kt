/*
 * Abstract RecyclerView holder base for catalog rows: it keeps the host Activity and screen width
 * for subclasses, stores a click listener typed to the row data, and leaves binding of an item and
 * its position to subclasses.
 */
package com.qm.course.adapter.holder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qm.course.adapter.QmBaseCatalogAdapter
import com.qm.library.utils.ScreenUtils

/**
 * Description:  分类列表基本样式holder父类
 */
abstract class BaseCatalogHolder<T>(context: Context, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Throws ClassCastException if the context is not an Activity.
     */
    val mActivity = context as Activity
    val mScreenWidth = ScreenUtils.getScreenWidth(mActivity)
    var mOnItemClickListener: QmBaseCatalogAdapter.OnListItemClickListener<T>? = null

    /**
     * Subclasses fill the row from the item; pos is its adapter position.
     */
    abstract fun bindData(course: T, pos: Int)

    open fun reset() {

    }

    fun setOnItemClickListener(listener: QmBaseCatalogAdapter.OnListItemClickListener<T>?) {
        mOnItemClickListener = listener
    }
}
