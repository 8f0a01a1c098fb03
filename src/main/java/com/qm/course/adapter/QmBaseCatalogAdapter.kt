/*
 * Base for catalog adapters whose holders are BaseCatalogHolder; its listener reports the tapped
 * item and whether the tap was on the text.
 */
package com.qm.course.adapter

import android.support.v7.widget.RecyclerView
import com.qm.course.adapter.holder.BaseCatalogHolder

/**
 * 目录列表适配器基类
 */
abstract class QmBaseCatalogAdapter<T> : RecyclerView.Adapter<BaseCatalogHolder<T>>() {

    interface OnListItemClickListener<T> {
        /**
         * @param isTextSelect 点的是文稿（打开文稿页）而不是播放
         */
        fun onItemClick(item: T, isTextSelect: Boolean)
    }
}
