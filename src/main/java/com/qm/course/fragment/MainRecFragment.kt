/*
 * A refreshable home list of courses that shows a cached list first and then loads fresh data
 * through MainHomePresent, which calls back into updateUI or showError. The same loadData path
 * serves first load, refresh and load-more, told apart by loadType. The fragment is subscribed to
 * EventBus from onAttach to onDetach: it handles MainRefreshEvent and posts ScrollEvent as the
 * list scrolls. Visits and course clicks are logged through tjEvent.
 */
package com.qm.course.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.text.TextUtils
import android.view.View
import com.qm.course.R
import com.qm.course.adapter.MainListAdapter
import com.qm.course.adapter.holder.LAYOUT_TYPE_BANNER
import com.qm.course.adapter.holder.LAYOUT_TYPE_LEFT_POSTER
import com.qm.course.adapter.QmBaseAdapter
import com.qm.course.app.QmApp
import com.qm.course.base.BaseMediaPlayActivity
import com.qm.course.base.BaseRefreshFragment
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.TagEntity
import com.qm.course.event.MainRefreshEvent
import com.qm.course.helper.SpHelper
import com.qm.course.helper.getQmColor
import com.qm.course.helper.getQmString
import com.qm.course.helper.tjEvent
import com.qm.course.mvp.present.MainHomePresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.mvp.contract.MainHomeContract
import com.qm.library.utils.log.Logger
import com.qm.library.widget.AutoRefreshLayout
import com.qm.library.widget.KtRecycleView
import com.qm.library.widget.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能:  主页
 */
internal class MainRecFragment : BaseRefreshFragment<MainHomePresent>(), QmBaseAdapter.OnListItemClickListener, MainHomeContract.IHomeView {

    /**
     * Created in setAdapter; the safe calls elsewhere do nothing while it is still null.
     */
    private var mAdapter: MainListAdapter? = null

    override fun getPresent(): MainHomePresent = MainHomePresent(this)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Paired with unregister in onDetach, so MainRefreshEvent reaches this fragment only while
        // it is attached.
        EventBus.getDefault().register(this)

    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        this.view!!.findViewById<QmTitleBar>(R.id.mainTitleBar).setTitle("星河精品课")

        this.view!!.findViewById<QmTitleBar>(R.id.mainTitleBar).hideBackButton()
        this.view!!.findViewById<KtRecycleView>(R.id.mainRecycleView).showFooterTips(getQmString(R.string.footer_bottom_no_more_tips))

        this.view!!.findViewById<KtRecycleView>(R.id.mainRecycleView).setBottomColor(getQmColor(R.color.color_translate))

        // A callback with scrollUp set posts ScrollEvent(true), and one with scrollDown set posts
        // ScrollEvent(false); if both flags are set, both events are posted.
        this.view!!.findViewById<KtRecycleView>(R.id.mainRecycleView).setOnKtScrollListener { _, scrollUp, scrollDown, _ ->
            if (scrollUp) {
                EventBus.getDefault().post(BaseMediaPlayActivity.ScrollEvent(true))
            }
            if (scrollDown) {
                EventBus.getDefault().post(BaseMediaPlayActivity.ScrollEvent(false))
            }
        }

        (this.view!!.findViewById<KtRecycleView>(R.id.mainRecycleView).itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false)
        // The visit is logged here and again each time the fragment is shown after being hidden
        // (see onHiddenChanged).
        tjEvent(R.string.tj_visit_main)
    }

    override fun setAdapter(context: Context, recycleView: KtRecycleView) {
        mAdapter = MainListAdapter(context, ArrayList())
        mAdapter?.setHasStableIds(true)
        mAdapter?.setOnItemClickListener(this)
        recycleView.setAdapter(mAdapter)
    }


    // loadType: 1 首次加载, 2 刷新, 3 加载更多
    override fun loadData() {
        loadData(1)
    }

    override fun loadMore() {
        loadData(3)
    }

    override fun refresh() {
        // The adapter is reset before the request is sent; the response then replaces the list
        // through updateUI with loadType 2.
        mAdapter?.reset()
        loadData(2)
    }

    override fun onTagClick(tagEntity: TagEntity, isRefresh: Boolean) {

    }


    fun setPlayingCode(code: String) {
        mAdapter?.setPlayingCode(code)
    }

    override fun onCourseClick(entity: CourseEntity) {

        when (entity.viewType) {
            // Poster items report c_code as the course identifier.
            LAYOUT_TYPE_LEFT_POSTER -> {
                tjEvent(R.string.tj_click_main_rec_course, entity.title, entity.c_code)
            }
            // The link is reported when present, otherwise c_code. Other view types send no event.
            LAYOUT_TYPE_BANNER -> {
                if (TextUtils.isEmpty(entity.link)) {
                    tjEvent(R.string.tj_click_main_rec_course, entity.title, entity.c_code)
                } else {
                    tjEvent(R.string.tj_click_main_rec_course, entity.title, entity.link)
                }

            }
        }
    }

    private fun loadData(loadType: Int) {
        Logger.errorDefaultTag("Main loadData()")

        // Only the first load reads the cache, so cached content can appear before the network
        // answer; the request is still made afterwards.
        if (loadType == 1) loadFromCache(loadType)

        if (NetworkUtils.checkNetwork(QmApp.app)) {
            (mPresent as MainHomePresent).loadCourseList(loadType)
        } else {
            showError(1, loadType)
            // Offline refresh never reaches updateUI, so the spinner is stopped here instead.
            if (loadType == 2) view!!.findViewById<AutoRefreshLayout>(R.id.mainRefresh).isRefreshing = false
        }
    }

    private fun loadFromCache(loadType: Int) {
        try {
            // Any exception while reading or casting the cache is printed and ignored, and the
            // loading state stays as it was.
            val list = SpHelper.getCacheObject("sp_main_rec_cache") as ArrayList<CourseEntity>
            // An empty cached list leaves the loading view in place.
            if (list.size > 0) {
                hideLoading()
                updateUI(list, loadType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateUI(course: ArrayList<CourseEntity>, loadType: Int) {
        // Guards against a presenter callback arriving after the fragment is destroyed.
        if (mIsDestroyed) return
        // Types 1 and 2 replace the list and 3 appends to it; any other value changes no data but
        // still shows the views.
        when (loadType) {
            1 -> mAdapter?.replace(course)
            2 -> mAdapter?.replace(course)
            3 -> mAdapter?.addMore(course)
        }

        view!!.findViewById<AutoRefreshLayout>(R.id.mainRefresh).visibility = View.VISIBLE
        view!!.findViewById<KtRecycleView>(R.id.mainRecycleView).visibility = View.VISIBLE
        view!!.findViewById<AutoRefreshLayout>(R.id.mainRefresh).isRefreshing = false
        // Only first-load results are cached, so the cache holds the latest first-load list, not
        // later refresh results.
        if (loadType == 1) SpHelper.saveCacheObject("sp_main_rec_cache", course)
        Logger.errorDefaultTag( "MainRec updateUI")
    }

    override fun enableLoadMore(): Boolean {
        return false
    }

    /**
     * With items already shown, for example 5 cached courses, the content stays visible; with 0
     * items the refresh layout is hidden.
     */
    override fun showError(errorType: Int, loadType: Int) {
        super.showError(errorType, loadType)
        if (mAdapter != null) {
            if (mAdapter?.itemCount!! > 0) {
                showContent()
            } else {
                view!!.findViewById<AutoRefreshLayout>(R.id.mainRefresh).visibility = View.GONE
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which refresh needs because it touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainRefreshEvent) {
        refresh()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) tjEvent(R.string.tj_visit_main)
    }
}
