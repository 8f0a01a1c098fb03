/*
 * An overlay on the player that shows one of three panels: a loading indicator, an error panel or
 * a mobile-network warning. The error panel is reused for load errors, no network, play complete
 * and audition complete. Each show method sets the tips and button text and records a PlayStatus
 * code in statusType. When the error button is clicked, it reads statusType to call either
 * onRetryClick or onBuyClick. The mobile panel's buttons forward their taps to the listener.
 */
package com.qm.course.player

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.helper.getQmString

class StatusView(context: Context) : QmBaseView(context) {

    private val loadingView = findViewById<RelativeLayout>(R.id.kt_player_loading_view)
    private val errorView = findViewById<LinearLayout>(R.id.kt_player_status_error_layout)
    private val mobileView = findViewById<LinearLayout>(R.id.kt_player_status_mobile_layout)

    private val errorTips = findViewById<TextView>(R.id.kt_player_status_error_tips)
    private val mobileTipsTv = findViewById<TextView>(R.id.kt_player_status_mobile_tips_tv)

    private val errorRetry = findViewById<TextView>(R.id.kt_player_status_error_btn)
    private val mobileSetNetBtn = findViewById<TextView>(R.id.kt_player_status_mobile_set_net)
    private val mobileContinueBtn = findViewById<TextView>(R.id.kt_player_status_mobile_continue_play)

    /**
     * Every show method sets this. Only its comparison with 3 in the error button's click changes
     * behaviour.
     */
    private var statusType: Int = 0
    /**
     * Holds the constructor's context for the getString calls in the show methods.
     */
    var context: Context

    init {
        this.context = context

        errorRetry.setOnClickListener {
            // 3 equals PlayStatus.STATUS_AUDITION_COMPLETE. For example, after showComplete
            // statusType is 2, so the replay-labelled button calls onRetryClick, while after
            // showAuditionComplete it calls onBuyClick.
            if (statusType != 3) {
                listener?.onRetryClick()
            } else {
                //buy btn
                listener?.onBuyClick()
            }
        }

        mobileSetNetBtn.setOnClickListener {
            listener?.onMobileSetNetClick()
        }

        mobileContinueBtn.setOnClickListener {
            // Hides the whole overlay before notifying, so anything the listener shows in response
            // stays visible.
            hide()
            listener?.onMobileContinueClick()
        }
    }

    override fun layoutId(): Int = R.layout.qm_player_status_view

    fun showLoading() {//loading
        baseView.visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        mobileView.visibility = View.GONE
        statusType = PlayStatus.STATUS_LOADING
    }

    /**
     * Hides only the loading panel; baseView keeps its visibility.
     */
    fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    fun showError() {//加载失败
        baseView.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        mobileView.visibility = View.GONE
        errorRetry.text = context.getString(R.string.video_player_status_retry_text)
        errorTips.text = context.getString(R.string.video_player_error_tips)
        statusType = PlayStatus.STATUS_ERROR
    }

    fun showNoNet() {//加载失败
        baseView.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        mobileView.visibility = View.GONE
        errorRetry.text = context.getString(R.string.video_player_status_retry_text)
        errorTips.text = context.getString(R.string.video_player_no_net_tips)
        statusType = PlayStatus.STATUS_ERROR
    }

    fun showComplete() {//播放完成
        baseView.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        mobileView.visibility = View.GONE
        errorRetry.text = context.getString(R.string.video_player_status_replay_text)
        errorTips.text = context.getString(R.string.video_player_play_complete_tips)
        statusType = PlayStatus.STATUS_COMPLETE
    }

    fun showAuditionComplete() { //试听完成  显示购买btn
        baseView.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        mobileView.visibility = View.GONE
        errorTips.text = context.getString(R.string.video_player_play_audition_tips)
        errorRetry.text = context.getString(R.string.video_player_status_buy_text)
        statusType = PlayStatus.STATUS_AUDITION_COMPLETE
    }

    fun showMobileInfo(size: String) {
        baseView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        loadingView.visibility = View.GONE
        mobileView.visibility = View.VISIBLE
        // With a size, the tips resource is used as a format string and filled with that size.
        // Otherwise a fixed mobile-network message is shown.
        if (!TextUtils.isEmpty(size)) {
            var s = getQmString(R.string.video_player_status_mobile_tips)
            s = String.format(s,size)
            mobileTipsTv.text = s
        } else {
            mobileTipsTv.text = "正在使用移动网络!"
        }
        statusType = PlayStatus.STATUS_AUDITION_COMPLETE
    }

    fun isShowingMobile(): Boolean {
        // hide only hides baseView and leaves mobileView VISIBLE, so both must be checked.
        return mobileView.visibility == View.VISIBLE && isShowing()
    }

    fun hide() {
        baseView.visibility = View.GONE
    }

    /**
     * Leaves baseView and statusType unchanged.
     */
    fun hideError() {
        errorView.visibility = View.GONE
    }

    /**
     * Checks errorView alone, so this can be true while the overlay itself is hidden.
     */
    fun isErrorShowing(): Boolean {
        return errorView.visibility == View.VISIBLE
    }

    fun isShowing(): Boolean {
        return baseView.visibility == View.VISIBLE
    }
}
