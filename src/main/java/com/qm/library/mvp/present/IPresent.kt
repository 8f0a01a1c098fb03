/*
 * Keeps one destroyed flag: onDestroy sets it, detachView can set or clear it, and asynchronous
 * callbacks can check isViewDetached before touching the page. The other lifecycle hooks do
 * nothing.
 */
package com.qm.library.mvp.present

import com.qm.course.mvp.BaseLifecycleObserver

/**
 * Presenter 基类：随页面生命周期，页面销毁后回调不再更新界面
 */
abstract class IPresent : BaseLifecycleObserver {
    private var destroyed = false

    fun isViewDetached(): Boolean = destroyed

    fun detachView(detached: Boolean) {
        destroyed = detached
    }

    override fun onCreate() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        destroyed = true
    }
}
