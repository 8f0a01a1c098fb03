/*
 * Fragment base for a vertical pull-to-refresh list with load-more, a loading view and a retry
 * error view, all taken from qm_fragment_main_rec. initView wires the widgets so that pulling,
 * reaching the list end and pressing retry call the subclass's refresh, loadMore and loadData, and
 * it starts the first loadData. The presenter reports back through the IBaseView methods, most of
 * which return early once detached is true.
 */
package com.qm.course.base

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleObserver
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.qm.course.R
import com.qm.library.fragment.KmBaseFragment
import com.qm.library.mvp.contract.IBaseView
import com.qm.library.mvp.present.IPresent
import com.qm.library.utils.log.Logger
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.KtRecycleView
import kotlinx.android.synthetic.main.qm_fragment_main_rec.*

abstract class BaseRefreshFragment<P : IPresent> : KmBaseFragment(), IBaseView {
    val mPresent = getPresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresent?.let { lifecycle.addObserver(mPresent as LifecycleObserver) }
    }

    @SuppressLint("ResourceAsColor")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Without an attached activity the list is not set up and no first load happens, although
        // the refresh and retry listeners below are still wired.
        activity?.let {
            val mLayoutManager = LinearLayoutManager(it)
            mLayoutManager.orientation = LinearLayoutManager.VERTICAL
            mainRecycleView.layoutManager = mLayoutManager
            // The subclass attaches its adapter before load-more is switched on and before the
            // first loadData.
            setAdapter(it, mainRecycleView)
            mainRecycleView.isLoadMoreEnabled = enableLoadMore()
            mainRecycleView.setLoadMoreListener(object : KtRecycleView.LoadMoreListener {
                override fun onLoadMore() {
                    loadMore()
                }
            })
            loadData()
        }
        mainRefresh.setColorSchemeResources(R.color.colorAccent)
        mainRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })

        mainErrorView.setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                loadData()
            }
        })
    }

    abstract fun setAdapter(context: Context, recycleView: KtRecycleView)

    abstract fun refresh()

    abstract fun loadMore()

    abstract fun loadData()

    open fun enableLoadMore(): Boolean {
        return true
    }


    override fun autoRefresh() {
        Logger.errorDefaultTag("autoRefresh")
        if (detached) return
        // Scrolls the list to the top before triggering the refresh indicator.
        mainRecycleView?.smoothScrollToPosition(0)
        mainRefresh?.autoRefresh()
    }


    override fun showLoading() {
        mainLoadingView?.show()
        hideError()
    }

    override fun hideLoading() {
        if (detached) return
        mainLoadingView?.hide()
    }

    override fun showError(errorType: Int, loadType: Int) {
        if (detached) return
        hideLoading()
        // Stops the pull indicator in every case, but the error view only appears when loadType is
        // 1, so other load types fail without a visible error.
        mainRefresh?.isRefreshing = false
        if (loadType == 1) {
            mainErrorView?.showError(1)
        }
    }

    override fun hideError() {
        if (detached) return
        mainErrorView?.hideError()
    }

    override fun getLayout(): Int {
        return R.layout.qm_fragment_main_rec
    }

    open fun enableRefresh(enable: Boolean) {
        // Only affects pull-to-refresh; load-more is set separately from enableLoadMore in
        // initView.
        mainRefresh.isEnabled = enable
    }

    override fun onDetach() {
        super.onDetach()
        // Same cast as in onCreate; it throws if the presenter is not a LifecycleObserver.
        lifecycle.removeObserver(mPresent as LifecycleObserver)
    }


    abstract fun getPresent(): P

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
