/*
 * Subclasses must implement four methods, and autoRefresh does nothing unless overridden.
 * Overriding one of the default aliases stops it from calling the base method.
 */
package com.qm.library.mvp.contract

/**
 * 页面的加载、错误与刷新状态。
 * 带默认实现的方法是 Presenter 使用的别名，转到页面实现的方法上。
 */
interface IBaseView {
    fun showLoading()

    fun hideLoading()

    fun showError(errorType: Int, loadType: Int)

    fun hideError()

    fun autoRefresh() {}

    fun dismissLoading() = hideLoading()

    fun showState(errorType: Int, loadType: Int) = showError(errorType, loadType)

    fun showStateView(errorType: Int, loadType: Int) = showError(errorType, loadType)

    fun showContent() = hideError()

    fun showContentView() = hideError()
}
