/*
 * Episode catalog for a course details page. setData loads the first page and the play state into
 * a VideoCatalogAdapter, and addPage appends later pages the host fetched after loadMore. A
 * location button appears while the playing episode is scrolled out of view, and it scrolls back
 * to that episode. An allowed tap either opens the manuscript page or asks the host to play the
 * episode through choicePlay, posting DetailsChangedEvent either way. The host listener is dropped
 * on detach.
 */
package com.qm.course.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.adapter.LoadMoreHelper
import com.qm.course.adapter.VideoCatalogAdapter
import com.qm.course.event.DetailsChangedEvent
import com.qm.course.event.FreeTipEvent
import com.qm.course.event.PlayingStateEvent
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.UserLearnTimeHelper
import com.qm.course.helper.checkNet
import com.qm.course.helper.getQmString
import com.qm.course.helper.toManuscriptActivity
import com.qm.library.utils.ExecutorUtils
import com.qm.library.utils.log.Logger
import com.qm.library.widget.KtRecycleView
import org.greenrobot.eventbus.EventBus

class CatalogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private val catalogRv: KtRecycleView
    private val locationTv: TextView
    private val locationBtn: RelativeLayout
    private var details: DetailsEntity? = null
    private var optionListener: OnCatalogListCallBack? = null
    /**
     * Learned-episode count taken from details.learnCount; free plays raise it and write it back.
     */
    private var isLearn = 0
    private var isInit: Boolean = false
    /**
     * first, last and mPosition hold the visible range and the playing row from the last
     * updateLocationBtn call, and scrollToLocation reads them.
     */
    private var first = 0
    private var last = 0
    private var mPosition = 0
    private var adapter: VideoCatalogAdapter? = null
    /**
     * After setData this is the list object inside details, so sorting and appended pages change
     * details.list too.
     */
    private var mList: ArrayList<PlayerEntity> = ArrayList()
    private var freeCount: Int = 5
    private var mCourseCode: String = ""
    /**
     * e_code set by choiceMe; initPosition matches it as well as the play record.
     */
    private var mPlayCode: String = ""
    /**
     * The page after those the details already hold (page 1 from setData, then each page that
     * addPage loaded into them); addPage advances it.
     */
    private var nextPage: Int = 2
    private var pageTotal: Int = 1
    /**
     * The direction the next sort() call will use, not the current order.
     */
    private var isAscending: Boolean = true
    private var isLocationEnable = true

    /**
     * The host fetches pages for loadMore and hands them to addPage; updateCount receives the
     * learned and free counts after each allowed tap.
     */
    interface OnCatalogListCallBack {
        fun loadMore(page: Int)
        fun updateCount(count: Int, freeCount: Int)
        fun choicePlay(catalogEntity: PlayerEntity)

        /**
         * Asked for when an unbought course has no free plays left.
         */
        fun chargeTips()

        /**
         * Asked for when the user is logged out and the course cannot play without login.
         */
        fun toLogin()
    }

    fun setOptionListener(listener: OnCatalogListCallBack?) {
        optionListener = listener
    }

    /**
     * Example: new details with pageLoaded 3 make the next request ask for page 4, and null
     * details reset it to 2.
     */
    fun setData(details: DetailsEntity?) {
        // new details page on after the pages they hold; the same details set again keep their place
        if (details !== this.details) nextPage = (details?.pageLoaded ?: 1) + 1
        this.details = details
        details?.let {
            // A null list becomes a fresh empty list that is not stored back in details.
            mList = it.list ?: ArrayList<PlayerEntity>()
            mCourseCode = it.c_code
            adapter?.setCanPlayNoLogin(it.isCanPlayNoLogin)
            // The fields are parsed in order. If one parse throws, the earlier fields keep their
            // new values and the later ones keep their old values. The defaults are five free
            // items and one page.
            try {
                freeCount = it.freeCount.toInt()
                isLearn = it.learnCount.toInt()
                pageTotal = it.pageTotal.toInt()
            } catch (ex: Exception) {

            }
        }
        // Runs even for null details, showing the previous list again.
        initData()
    }

    /**
     * The property initializers above run first, so the adapter starts on the empty mList until
     * setData swaps in the real one.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.qm_widget_catalog_list_layout, this)
        catalogRv = findViewById(R.id.video_catalog_rv)
        locationTv = findViewById(R.id.videoCatalogLocationTv)
        locationBtn = findViewById(R.id.videoCatalogLocationBtn)
        catalogRv.setLoadMoreEnabled(true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = VideoCatalogAdapter(context, mList)
        catalogRv.layoutManager = layoutManager
        catalogRv.adapter = adapter
    }

    private fun initData() {
        adapter?.setList(mList)
        catalogRv.showFooterTips(getQmString(R.string.footer_bottom_no_more_tips))
        // The playing code is restored only for a bought course that has a play record.
        if (details != null && details?.hasPlayRecord() == true && details?.isBuy == true) {
            adapter?.setPlayingCode(details?.playRecord?.e_code)
        }
        initListener()
        // initPosition comes last, so it searches the list just handed to the adapter.
        initPosition()
    }

    // Finds the playing item off the main thread, then updates the location button on the main thread
    private fun initPosition() {
        ExecutorUtils.executeFixed(Runnable {
            // Without a match, the adapter keeps its previous playing position.
            for (index in 0 until mList.size) {
                val entity = mList[index]
                // The first item matching either the selected code or the play record's code wins.
                if (TextUtils.equals(mPlayCode, entity.e_code) || TextUtils.equals(details?.playRecord?.e_code, entity.e_code)) {
                    adapter?.setPlayingPosition(index)
                    break
                }
            }
            // The visible range can only be read on the main thread, so this is posted after the
            // search finishes.
            Handler(Looper.getMainLooper()).post {
                try {
                    val layoutManager: LinearLayoutManager =
                        catalogRv.layoutManager as LinearLayoutManager
                    updateLocationBtn(layoutManager)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Marks an episode chosen elsewhere. It always becomes the selected code, but becomes the
     * playing code only if it is in the list or belongs to this course, and it is scrolled to only
     * when found after the first row.
     */
    fun choiceMe(catalog: PlayerEntity) {
        mPlayCode = catalog.e_code
        adapter?.setSelectedCode(mPlayCode)
        if (mList.contains(catalog) || TextUtils.equals(mCourseCode, catalog.c_code)) {
            adapter?.setPlayingCode(catalog.e_code)
            val index = mList.indexOf(catalog)
            if (index > 0 && index < mList.size) {
                catalogRv.smoothScrollToPosition(mList.indexOf(catalog))
            }
        }
    }

    fun updatePlayState(isPlaying: Boolean) {
        adapter?.setPlayState(isPlaying)
    }

    fun setLoading(b: Boolean) {
        adapter?.setLoading(b)
    }

    private fun initListener() {
        adapter?.setItemSelectCallback(object : LoadMoreHelper.ItemSelectCallback<PlayerEntity> {
            override fun onSelect(it: PlayerEntity, isTextSelect: Boolean) {
                // Nothing happens when checkNet() is false.
                if (checkNet()) {
                    // The checks run in a fixed order: login, then the free-course tip, then
                    // unrestricted access, and only then the free-episode quota.
                    if (!UserManager.isLogin() && details?.isCanPlayNoLogin != true) {
                        optionListener?.toLogin()
                        return
                    }
                    // A free course that is not bought posts a tip instead of playing.
                    if (details?.isFree == true && details?.isBuy == false) {
                        EventBus.getDefault().post(FreeTipEvent())
                        return
                    }
                    // Learned episodes, free courses and bought courses play without using the
                    // quota.
                    if (it.hasLearn() || details?.isFree == true || details?.isBuy == true) {
                        itemSuccessClick(it, isTextSelect)
                        return
                    }

                    // Not bought: the item may only play while free episodes remain
                    if (isLearn < freeCount) {
                        // The count is written back to details so DetailsChangedEvent carries it.
                        // With freeCount 5 and learnCount 4, this item plays and the count becomes
                        // 5, so the next unlearned item goes to chargeTips.
                        isLearn++
                        details?.learnCount = isLearn
                        itemSuccessClick(it, isTextSelect)
                    } else {
                        onPayRequired()
                    }
                }
            }

            override fun onPayRequired() {
                optionListener?.chargeTips()
            }
        })
        catalogRv.setLoadMoreListener(object : KtRecycleView.LoadMoreListener {
            override fun onLoadMore() {
                // nextPage advances only in addPage, so triggers that fire before a page arrives
                // ask for the same page again.
                optionListener?.loadMore(nextPage)
            }
        })
        locationBtn.setOnClickListener { scrollToLocation() }
        // Each scroll rechecks whether the playing row is on screen.
        catalogRv.setOnKtScrollListener(KtRecycleView.KtScrollListener { layoutManager, _, _, _ ->
            updateLocationBtn(layoutManager as LinearLayoutManager)
        })
    }

    private fun itemSuccessClick(it: PlayerEntity, isTextSelect: Boolean) {
        // Reports the count after any increment made in onSelect.
        optionListener?.updateCount(isLearn, freeCount)
        it.recordLearn()
        // Posted for both text and play selections, after the learned state is recorded.
        EventBus.getDefault().post(DetailsChangedEvent(details))
        // A text selection records play time and opens the manuscript. Otherwise the item becomes
        // the selected and playing one.
        if (isTextSelect) {
            UserLearnTimeHelper.instance.commitPlayRecord(it)
            // details!! throws when no details were set.
            toManuscriptActivity(
                context,
                mCourseCode,
                it.document_link,
                details!!
            )
        } else {
            // Changes the play record inside details, when one exists, so initPosition and
            // updateLocationBtn follow this episode.
            details?.playRecord?.e_code = it.e_code
            adapter?.setSelectedCode(it.e_code)
            optionListener?.choicePlay(it)
            adapter?.setPlayingPosition(mList.indexOf(it))
            adapter?.setPlayingCode(it.e_code)
        }
    }

    /**
     * Example: with rows 10 to 18 visible and the playing row at 25, the row is outside, so a
     * bought course with a play record shows the button (if enabled) and posts true.
     */
    private fun updateLocationBtn(layoutManager: LinearLayoutManager) {
        first = layoutManager.findFirstVisibleItemPosition()
        last = layoutManager.findLastVisibleItemPosition()
        // Without an adapter, the playing row counts as 0.
        mPosition = adapter?.getPlayingPosition() ?: 0
        // This branch runs when the playing item lies outside the visible range first..last.
        // isLocationEnable only hides the button; PlayingStateEvent is still posted.
        if (first > mPosition || last < mPosition) {
            if (details?.hasPlayRecord() == true && details?.isBuy == true) {
                if (isLocationEnable) locationBtn.visibility = View.VISIBLE
                EventBus.getDefault().post(PlayingStateEvent(true))
            } else if (details != null) {
                locationBtn.visibility = View.GONE
                EventBus.getDefault().post(PlayingStateEvent(false))
            }
        } else {
            // When the row is in range, the button hides and false is posted regardless of
            // purchase.
            EventBus.getDefault().post(PlayingStateEvent(false))
            locationBtn.visibility = View.GONE
        }
    }

    fun scrollToLocation() {
        catalogRv.cancelTouch()
        // A zero delay runs the scroll on a later main-loop pass, after the touch cancel.
        // mPosition and last come from the most recent updateLocationBtn call.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // Below the visible range it scrolls one row past the playing row, otherwise to the
            // playing row itself; with mPosition 25 and last 18 it scrolls to 26.
            if (mPosition > last) catalogRv.smoothScrollToPosition(mPosition + 1) else catalogRv.smoothScrollToPosition(
                adapter?.getPlayingPosition() ?: 0
            )
        }, 0)
    }

    fun setLocationEnable(isEnable: Boolean) {
        isLocationEnable = isEnable
    }

    fun sort() {
        // The first call sorts by ascending rank, the next by descending rank, and so on.
        mList.sortWith(Comparator { left, right -> if (isAscending) left.sort.compareTo(right.sort) else right.sort.compareTo(left.sort) })
        isAscending = !isAscending
        adapter?.setList(mList)
        // Sorting moves the playing item, so its index is searched again.
        initPosition()
    }

    fun addPage(page: DetailsEntity?) {
        page?.let {
            // A page with a null list adds nothing but still advances nextPage.
            mList.addAll(it.list ?: ArrayList<PlayerEntity>())
            adapter?.setCanPlayNoLogin(it.isCanPlayNoLogin)
            adapter?.notifyDataSetChanged()
            // More pages load only while nextPage < pageTotal. With pageTotal 3, loading page 2
            // leaves it on (2 < 3) and nextPage becomes 3; loading page 3 turns it off (3 < 3 is
            // false).
            catalogRv.setLoadingState(nextPage < pageTotal)
            catalogRv.finishLoadMore()
            // Stores the page just loaded before advancing: loading page 2 stores pageLoaded 2 and
            // leaves nextPage at 3, matching the pageLoaded + 1 rule in setData.
            details?.pageLoaded = nextPage++
        }
    }

    fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.errorDefaultTag("catalist onDetachedFromWindow")
        // Dropping the listener stops callbacks from reaching the host once the view is detached.
        optionListener = null
    }
}
