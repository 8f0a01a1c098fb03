/*
 * Lists a channel's courses page by page through ChannelPresent, which reports back into
 * showCourse or showError. Every request goes through load with a loadType: 1 for the first load
 * and retry, 2 for pull-to-refresh and tag changes, 3 for the next page. A list that is not
 * appended starts with a tag row. Choosing a tag changes category and reloads page 1, while cate
 * keeps the channel passed in the intent. page, pageTotal and askingMore are shared by the scroll
 * listeners and the result callbacks so that only one next-page request goes out from a layout
 * pass.
 */
package com.qm.course.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.qm.course.R
import com.qm.course.adapter.ChannelAdapter
import com.qm.course.adapter.QmBaseAdapter
import com.qm.course.adapter.holder.LAYOUT_TYPE_CHANNEL_TAGS
import com.qm.course.adapter.holder.LAYOUT_TYPE_HORIZON
import com.qm.course.adapter.holder.LAYOUT_TYPE_LEFT_POSTER
import com.qm.course.base.BaseMvpActivity
import com.qm.course.entity.ChannelEntity
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.TagEntity
import com.qm.course.mvp.present.ChannelPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.mvp.contract.ChannelContract
import com.qm.library.widget.AutoRefreshLayout
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.CommLoading
import com.qm.library.widget.KtRecycleView

/**
 * 栏目页：按 type（form）、cate 列出课程，可按标签筛选，分页加载
 */
class ChannelActivity : BaseMvpActivity<ChannelPresent>(), ChannelContract.IChannelView, QmBaseAdapter.OnListItemClickListener {
    private var type = ""
    private var cate = ""
    /**
     * The tag currently filtering the list; it starts equal to cate and falls back to cate when a
     * chosen tag has no value.
     */
    private var category = ""
    private var page = 1
    private var pageTotal = 1
    /**
     * Set when the layout listener asks for more and cleared in showCourse or showError, so
     * repeated layout passes do not request the same page twice.
     */
    private var askingMore = false
    private val items = ArrayList<CourseEntity>()
    private lateinit var adapter: ChannelAdapter

    override fun getPresent(): ChannelPresent = ChannelPresent(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_channel)
        type = intent.getStringExtra("type") ?: ""
        cate = intent.getStringExtra("cate") ?: ""
        category = cate
        findViewById<QmTitleBar>(R.id.channelTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
        adapter = ChannelAdapter(this, items)
        adapter.setOnItemClickListener(this)
        findViewById<KtRecycleView>(R.id.channelRecycleView).apply {
            layoutManager = LinearLayoutManager(this@ChannelActivity)
            setAdapter(this@ChannelActivity.adapter)
            setLoadMoreEnabled(true)
            showFooterTips(getString(R.string.footer_bottom_no_more_tips))
            // 一页放得下、没法往下滑时，接着要下一页
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (!askingMore && page < pageTotal && !canScrollVertically(1)) {
                    askingMore = true
                    load(page + 1, 3)
                }
            }
            setLoadMoreListener(object : KtRecycleView.LoadMoreListener {
                override fun onLoadMore() {
                    // When the last page is already shown, the footer spinner is ended without a
                    // request.
                    if (page < pageTotal) load(page + 1, 3) else finishLoadMore()
                }
            })
        }
        findViewById<AutoRefreshLayout>(R.id.channelRefresh).setOnRefreshListener { load(1, 2) }
        findViewById<CommErrorView>(R.id.channelErrorView).setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                load(1, 1)
            }
        })
        load(1, 1)
    }

    private fun load(page: Int, loadType: Int) {
        mPresent.loadReadCourseList(type, category, type, page.toString(), loadType)
    }

    override fun showCourse(course: ChannelEntity, loadType: Int) {
        findViewById<AutoRefreshLayout>(R.id.channelRefresh).isRefreshing = false
        val recycleView = findViewById<KtRecycleView>(R.id.channelRecycleView)
        recycleView.finishLoadMore()
        // A missing or non-numeric page_total becomes 1, which turns further loading off.
        pageTotal = course.page_total.toIntOrNull() ?: 1
        val list = ArrayList<CourseEntity>()
        // Appended pages never add a tag row, so the row only sits at the top of a first-loaded or
        // refreshed list.
        if (loadType != 3 && course.tags.isNotEmpty()) {
            list.add(CourseEntity().apply {
                viewType = LAYOUT_TYPE_CHANNEL_TAGS
                channelTags = course.tags
            })
            // 标题为打开的栏目名，标签中选中当前类别
            course.tags.flatten().firstOrNull { it.value == cate }?.let { findViewById<QmTitleBar>(R.id.channelTitleBar).setTitle(it.name) }
            course.tags.flatten().firstOrNull { it.value == category }?.let { adapter.setSelectTags(it) }
        }
        // Entries without a layout type get one from style: "horizon" gets the horizontal layout,
        // anything else the left-poster layout.
        course.list.forEach { if (it.viewType == 0) it.viewType = if (it.style == "horizon") LAYOUT_TYPE_HORIZON else LAYOUT_TYPE_LEFT_POSTER }
        list.addAll(course.list)
        if (loadType == 3) {
            // page only counts pages that arrived. For example, page 2 arrives with pageTotal 3,
            // page becomes 2, and setLoadingState(2 < 3) keeps loading on.
            page++
            adapter.addMore(list)
        } else {
            page = 1
            adapter.replace(list)
        }
        recycleView.setLoadingState(page < pageTotal)
        askingMore = false
    }

    override fun onCourseClick(courseEntity: CourseEntity) {}

    override fun onTagClick(tagEntity: TagEntity, isRefresh: Boolean) {
        adapter.setSelectTags(tagEntity)
        // With isRefresh false only the selection and category change, and no request is sent.
        category = tagEntity.value ?: cate
        if (isRefresh) load(1, 2)
    }

    override fun showLoading() {
        findViewById<CommLoading>(R.id.channelLoading).show()
    }

    override fun hideLoading() {
        findViewById<CommLoading>(R.id.channelLoading).hide()
    }

    override fun showError(errorType: Int, loadType: Int) {
        askingMore = false
        findViewById<AutoRefreshLayout>(R.id.channelRefresh).isRefreshing = false
        // Only a failed first load or retry covers the screen with the error view; a failed
        // refresh or next page keeps the list already shown.
        if (loadType == 1) findViewById<CommErrorView>(R.id.channelErrorView).showError(errorType)
    }

    override fun hideError() {
        findViewById<CommErrorView>(R.id.channelErrorView).hideError()
    }
}
