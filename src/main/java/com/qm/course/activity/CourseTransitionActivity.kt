/*
 * Loads a course's details, claims the course first when it is free and not yet bought, then
 * forwards to another screen and finishes. The presenter's callbacks drive the steps. onDataLoaded
 * stores the details and decides whether to claim, and onOperationSuccess marks the course bought.
 * Both of these, and a failed claim, end in open. With a params_web_url link the manuscript page
 * is opened with that link; otherwise the course details page is opened.
 */
package com.qm.course.activity

import android.os.Bundle
import android.text.TextUtils
import com.qm.course.R
import com.qm.course.base.BaseMvpActivity
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toManuscriptActivity
import com.qm.course.helper.toast
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.mvp.present.AudioPlayPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.CommLoading

/**
 * 赠送课程的过渡页：读取课程，未领取的免费课先领取，然后打开试听的一集（文稿页）或课程详情
 */
class CourseTransitionActivity : BaseMvpActivity<AudioPlayPresent<DetailsEntity>>(), AudioPlayContract.IMediaPlayerView<DetailsEntity> {
    private var courseCode = ""
    private var link = ""
    /**
     * Null until onDataLoaded; open returns early while it is null, so nothing is opened before
     * the details arrive.
     */
    private var details: DetailsEntity? = null

    override fun getPresent(): AudioPlayPresent<DetailsEntity> = AudioPlayPresent(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_transition)
        courseCode = intent.getStringExtra("params_id") ?: ""
        link = intent.getStringExtra("params_web_url") ?: ""
        findViewById<QmTitleBar>(R.id.transitionTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
        findViewById<CommErrorView>(R.id.transitionErrorView).setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                mPresent.loadDetailsInfo(1, courseCode)
            }
        })
        mPresent.loadDetailsInfo(1, courseCode)
    }

    private fun open() {
        val entity = details ?: return
        if (!TextUtils.isEmpty(link)) toManuscriptActivity(this, courseCode, link, entity)
        else toAudioDetailsActivity(this, courseCode, entity.isBuy)
        // Finishing after forwarding keeps this page out of the back stack.
        finish()
    }

    override fun onDataLoaded(data: DetailsEntity, loadType: Int) {
        details = data
        findViewById<QmTitleBar>(R.id.transitionTitleBar).setTitle(data.title)
        if (data.isFree && !data.isBuy) mPresent.getFreeCourse(courseCode) else open()
    }

    override fun onOperationSuccess(type: Int) {
        // Sets buy_status to "1" on the stored details before open hands them on, so no second
        // details request is needed.
        details?.buy_status = "1"
        open()
    }

    override fun showLoading() {
        findViewById<CommLoading>(R.id.transitionLoading).show()
    }

    override fun dismissLoading() {
        findViewById<CommLoading>(R.id.transitionLoading).hide()
    }

    override fun onError(errorType: Int, loadType: Int) {
        findViewById<CommErrorView>(R.id.transitionErrorView).showError(errorType)
    }

    override fun onRequestSuccess() {
        findViewById<CommErrorView>(R.id.transitionErrorView).hideError()
    }

    override fun showToast(tips: String) = toast(tips)

    override fun onLoadFailed(tips: String) {
        toast(tips)
        // A failed claim is reported with a toast and still forwards to the course.
        open()
    }

    override fun onPayOrderLoaded(entity: WxPayEntity) {}

    override fun onDetailsLoaded(details: DetailsEntity) {}
}
