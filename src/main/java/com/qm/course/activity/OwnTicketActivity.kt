/*
 * Shows the signed-in user's discount tickets in a list driven by UserTicketPresent. Every load
 * starts in loadData. When nobody is logged in, it shows the empty state on this screen; otherwise
 * it asks the presenter for the list. The presenter replies through updateUI, onUpdateFailed,
 * showError and the loading callbacks. Load type 1 comes from the first load and from the error
 * view's retry, and type 2 from pull-to-refresh. The refresh layout, error view and adapter are
 * shared state that each callback adjusts, and the result paths stop the refresh spinner.
 */
package com.qm.course.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.qm.course.R
import com.qm.course.adapter.UserTicketAdapter
import com.qm.course.base.BaseMvpActivity
import com.qm.course.entity.TicketBody
import com.qm.course.entity.TicketEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.getQmString
import com.qm.course.helper.toast
import com.qm.course.mvp.UserTicketContract
import com.qm.course.mvp.present.UserTicketPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.widget.AutoRefreshLayout
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.CommLoading
import com.qm.library.widget.KtRecycleView

class OwnTicketActivity : BaseMvpActivity<UserTicketPresent>(), UserTicketContract.ITicketView {

    /**
     * Built with the activity rather than in onCreate, so updateUI and the logged-out path can
     * fill it even though loadData(1) runs before the list view is set up.
     */
    var mAdapter = UserTicketAdapter(this, ArrayList())

    override fun getPresent(): UserTicketPresent {
        return UserTicketPresent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_own_ticket)
        findViewById<QmTitleBar>(R.id.ownTicketTitleBar).setTitle(getString(R.string.user_discount_ticket_title))
        loadData(1)
        findViewById<KtRecycleView>(R.id.ownTicketRv).let {
            it.layoutManager = LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            it.setLoadMoreEnabled(false)
            it.adapter = mAdapter
        }

        findViewById<QmTitleBar>(R.id.ownTicketTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })

        findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).let {
            it.setOnRefreshListener {
                loadData(2)
            }
        }

        findViewById<CommErrorView>(R.id.ownTicketErrorView).apply {
            setOnRetryListener(object : CommErrorView.OnRetryListener {
                override fun onRetry() {
                    loadData(1)
                }
            })
        }
    }

    /**
     * A logged-out user gets no request. The spinner and loading view stop, the error view
     * appears, any earlier tickets are cleared and a login prompt is toasted.
     */
    private fun loadData(loadType: Int) {
        if (!UserManager.LoginManager.isLogin()) {
            findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setRefreshing(false)
            findViewById<CommErrorView>(R.id.ownTicketErrorView).showError(6)
            hideLoading()
            mAdapter?.setData(ArrayList<TicketEntity>())
            toast(getQmString(R.string.please_login_first))
        } else {
            presenter.getTicketList(loadType)
        }
    }

    /**
     * 更新UI
     *
     * @param loadType 加载类型
     */
    override fun updateUI(loadType: Int, body: TicketBody) {
        findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setRefreshing(false)
        // A null or empty list hides the list area and shows the error view with a no-tickets
        // message. Otherwise the list area is made visible again, because an earlier empty result
        // or error may have hidden it.
        body.list.let {
            if (it == null || it.size == 0) {
                findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setVisibility(View.GONE)
                findViewById<CommErrorView>(R.id.ownTicketErrorView).showError(6)
                findViewById<CommErrorView>(R.id.ownTicketErrorView).setErrorMsg(getString(R.string.user_has_no_discount_ticket))
            } else {
                findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setVisibility(View.VISIBLE)
                mAdapter?.setData(body.list)
            }
        }
    }

    /**
     * 更新失败
     *
     * @param tips 提示
     */
    override fun onUpdateFailed(tips: String) {
        // An empty tips string is ignored, so a failure without a message shows nothing.
        if (!TextUtils.isEmpty(tips)) {
            toast(tips)
        }
    }

    /**
     * 显示loading
     */
    override fun showLoading() {
        findViewById<CommLoading>(R.id.ownTicketLoading).show()
    }

    /**
     * 隐藏loading
     */
    override fun hideLoading() {
        findViewById<CommLoading>(R.id.ownTicketLoading).hide()
    }

    /**
     * 显示错误布局
     *
     * @param errorType
     */
    override fun showError(errorType: Int, loadType: Int) {
        // Only a type 1 load shows the error view, so a failed pull-to-refresh leaves the screen
        // as it was.
        if (loadType==1){
            findViewById<CommErrorView>(R.id.ownTicketErrorView).showError(errorType)
        }
        // With tickets still in the adapter the error view is hidden and the list stays: three
        // loaded tickets remain visible after a failed refresh. With none, the list area is
        // hidden.
        if (mAdapter.itemCount > 0) {
            hideError()
        } else {
            findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setVisibility(View.GONE)
        }
        findViewById<AutoRefreshLayout>(R.id.ownTicketRefresh).setRefreshing(false)
    }

    /**
     * 隐藏错误布局
     */
    override fun hideError() {
        findViewById<CommErrorView>(R.id.ownTicketErrorView).hideError()
    }
}
