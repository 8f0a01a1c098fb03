/*
 * Abstract RecyclerView holder base for course list rows: it holds the host Activity, screen
 * width, an item click listener and a playing code for subclasses to read while binding.
 * Subclasses implement bindData and may extend reset and detach.
 */
package com.qm.course.adapter.holder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qm.course.adapter.QmBaseAdapter
import com.qm.library.utils.ScreenUtils

/**
 * Description:  列表基本样式holder父类
 */
abstract class BaseHolder<T>(context: Context, view: View) : RecyclerView.ViewHolder(view) {

    val mActivity = context as Activity
    val mScreenWidth = ScreenUtils.getScreenWidth(mActivity)
    var mOnItemClickListener: QmBaseAdapter.OnListItemClickListener? = null
    open val view: View = view
    /**
     * Starts empty until setPlayingCode is called.
     */
    var mPlayingCode = ""

    abstract fun bindData(course: T)

    open fun reset() {

    }

    fun setOnItemClickListener(listener: QmBaseAdapter.OnListItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun setPlayingCode(code: String) {
        mPlayingCode = code
    }

    /**
     * Removes the row click listener so a detached view holds no handler.
     */
    open fun detach() {
        view.setOnClickListener(null)
    }
}
