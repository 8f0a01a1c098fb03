/*
 * Holds only the ItemSelectCallback contract that VideoCatalogAdapter calls when a catalog row is
 * tapped.
 */
package com.qm.course.adapter

/**
 * 目录条目的选择回调
 */
class LoadMoreHelper {

    interface ItemSelectCallback<T> {
        fun onSelect(it: T, isTextSelect: Boolean)

        /** 需购买才能播放 */
        fun onPayRequired()
    }
}
