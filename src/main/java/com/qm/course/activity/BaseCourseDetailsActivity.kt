/*
 * Shared base for course detail pages. It holds the course code and the latest DetailsEntity and
 * routes presenter results to updateUI. It also turns catalogue clicks, the purchase popup and
 * payment results into presenter calls. The entity may arrive in the intent before any load, and
 * each later load replaces it through updateUI. Bus events keep several open pages for the same
 * course in step, while only the foreground page answers a free-course tap.
 */
package com.qm.course.activity

import android.view.Gravity
import android.view.ViewGroup
import com.qm.course.base.BaseMediaPlayActivity
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.event.AudioDetailsRefreshEvent
import com.qm.course.event.DetailsChangedEvent
import com.qm.course.event.FreeTipEvent
import com.qm.course.event.LoginSuccessEvent
import com.qm.course.greendao.UserManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.qm.course.helper.removeLoading
import com.qm.course.helper.showLoadingDlg
import com.qm.course.helper.toLoginActivity
import com.qm.course.helper.toast
import com.qm.course.`interface`.QmPayCallBack
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.mvp.present.AudioPlayPresent
import com.qm.course.pay.QmPayHelper
import com.qm.course.pop.PayPopWindow
import com.qm.course.service.QmMusicService
import com.qm.course.widget.CatalogView
import org.greenrobot.eventbus.EventBus

/**
 * 课程详情页基类：按 params_id 读取课程（或用 params_entity 带来的详情），
 * 提供目录、播放、购买与支付结果给各详情页
 */
abstract class BaseCourseDetailsActivity : BaseMediaPlayActivity<AudioPlayPresent<DetailsEntity>>(),
        AudioPlayContract.IMediaPlayerView<DetailsEntity>, QmPayCallBack, CatalogView.OnCatalogListCallBack {
    private var details: DetailsEntity? = null
    private var courseCode = ""

    override fun getPresent(): AudioPlayPresent<DetailsEntity> = AudioPlayPresent(this)

    override fun initIntent() {
        super.initIntent()
        // params_id takes precedence. The entity's c_code is used only when no id was passed, and
        // if both are missing the code stays empty.
        courseCode = intent?.getStringExtra("params_id") ?: ""
        (intent?.getSerializableExtra("params_entity") as? DetailsEntity)?.let {
            details = it
            if (courseCode.isEmpty()) courseCode = it.c_code ?: ""
        }
    }

    override fun onServiceConnected() {}

    override fun onDestroy() {
        // The page is unregistered before the base teardown, so the payment helper no longer holds
        // it.
        QmPayHelper.getInstance().unRegister(this)
        super.onDestroy()
    }

    fun getDetailsEntity(): DetailsEntity? = details

    fun getCourseCodeParam(): String = courseCode

    fun loadDetails() {
        mPresent.loadDetailsInfo(1, courseCode)
    }

    fun getPlayController(): QmMusicService.KmMusicBinder? = mPlayController

    /** 统计标签：课程名_课程号 */
    fun getTrackLabel(): String = "${details?.title ?: ""}_$courseCode"

    /** 播放课程中的一集 */
    fun playMedia(eCode: String) {
        val list = details?.list ?: return
        // Unlike the audio play page, a code missing from the list plays nothing instead of the
        // first episode.
        val index = list.indexOfFirst { it.e_code == eCode }
        if (index >= 0) mPlayController?.playList(list, index, courseCode)
    }

    /** 打开购买弹窗 */
    fun buyCourse() {
        val entity = details ?: return
        val pop = PayPopWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.setData(entity)
        pop.setPayCallback(object : PayPopWindow.OnPayPopCallBack {
            override fun onPay(price: String) {
                // The price chosen in the popup goes to buildPayOrder unchanged; the order comes
                // back in onPayOrderLoaded.
                mPresent.buildPayOrder(courseCode, price)
            }
        })
        pop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    open fun updateUI(entity: DetailsEntity, loadType: Int) {
        // Subclasses call this first, so getDetailsEntity already returns the new entity when they
        // read it.
        details = entity
    }

    // ---- presenter callbacks
    override fun showLoading() {
        showLoadingDlg(this, "")
    }

    override fun dismissLoading() {
        removeLoading(this)
    }

    override fun onError(errorType: Int, loadType: Int) {
        // Only the loading dialog is removed here; subclasses decide whether an error view
        // appears.
        removeLoading(this)
    }

    override fun onRequestSuccess() {}

    override fun onDataLoaded(data: DetailsEntity, loadType: Int) {
        updateUI(data, loadType)
    }

    override fun showToast(tips: String) {
        toast(tips)
    }

    override fun onOperationSuccess(type: Int) {
        // Every page subscribed to this event reloads its details after an operation succeeds,
        // this page included.
        EventBus.getDefault().post(AudioDetailsRefreshEvent())
    }

    override fun onLoadFailed(tips: String) {
        toast(tips)
    }

    override fun onPayOrderLoaded(entity: WxPayEntity) {
        // 只有下单的这一页上报支付结果；其余打开的课程页经 AudioDetailsRefreshEvent 重新读取
        QmPayHelper.getInstance().mObservers.clear()
        QmPayHelper.getInstance().register(this)
        QmPayHelper.getInstance().pay(this, entity)
    }

    override fun onDetailsLoaded(details: DetailsEntity) {
        findCatalog()?.addPage(details)
    }

    // ---- pay results
    override fun onPayStart() {}

    /**
     * Success on either payment path calls finishPay, and any failure or cancel calls cancelPay,
     * always for this page's course.
     */
    override fun payAliFailed() = mPresent.cancelPay(courseCode)

    override fun payAliSuccess() = mPresent.finishPay(courseCode)

    override fun payWxCancel() = mPresent.cancelPay(courseCode)

    override fun payWxFailed() = mPresent.cancelPay(courseCode)

    override fun payWxSuccess() = mPresent.finishPay(courseCode)

    // ---- catalogue callbacks
    /** 页面中的目录 */
    private fun findCatalog(): CatalogView? = findCatalogIn(window.decorView)

    private fun findCatalogIn(view: android.view.View): CatalogView? {
        if (view is CatalogView) return view
        if (view is ViewGroup) {
            // The search is depth-first in child order and returns the first CatalogView found.
            // When the page has none, the result is null and onDetailsLoaded drops the loaded
            // page.
            for (i in 0 until view.childCount) findCatalogIn(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    override fun loadMore(page: Int) {
        mPresent.getCatalog(courseCode, page)
    }

    override fun updateCount(count: Int, freeCount: Int) {
        // Writes into the held entity without redrawing.
        details?.learnCount = count
    }

    override fun choicePlay(catalogEntity: PlayerEntity) {
        playMedia(catalogEntity.e_code ?: "")
    }

    override fun chargeTips() {
        buyCourse()
    }

    override fun toLogin() {
        toLoginActivity(this)
    }

    /** 目录中点了未领取的免费课：由手指所在（前台）的那一页登录后领取 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FreeTipEvent) {
        // Paused pages ignore the event, so with several pages open only the one on screen claims
        // the course or opens login.
        if (isPaused) return
        if (UserManager.isLogin()) mPresent.getFreeCourse(courseCode) else toLoginActivity(this)
    }

    /** 登录、领取或购买之后，打开的课程页重新读取课程 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginSuccessEvent) = loadDetails()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AudioDetailsRefreshEvent) = loadDetails()

    /** 另一页的目录改了这门课的已学次数：本页只取这个次数与已试听的几集，课程与已读出的目录仍是自己的 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DetailsChangedEvent) {
        val changed = event.details ?: return
        val own = details ?: return
        // The identity check skips a page's own entity. Example: the other page's learnCount is
        // copied, and an episode e3 learned there is marked learned here only if this list also
        // has e3. The refresh then redraws with loadType 1.
        if (changed !== own && changed.c_code == courseCode) {
            own.learnCount = changed.learnCount
            changed.list?.filter { it.hasLearn() }?.forEach { learned -> own.list?.find { it.e_code == learned.e_code }?.recordLearn() }
            updateUI(own, 1)
        }
    }
}
