/*
 * Hosts three tabs whose fragments are created on first use and afterwards only shown or hidden,
 * found again by tag. currentTab is saved with the instance state and restored in onCreate, and an
 * update check runs on every creation. Playback reports are passed on to the recommendation tab so
 * it can mark the episode being played.
 */
package com.qm.course.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView
import com.qm.course.R
import com.qm.course.base.BaseMediaPlayActivity
import com.qm.course.entity.PlayerEntity
import com.qm.course.fragment.MainOwnFragment
import com.qm.course.fragment.MainPurchasedFragment
import com.qm.course.fragment.MainRecFragment
import com.qm.course.update.UpdateManager
import com.qm.library.mvp.present.IPresent

/**
 * 首页：首页、已购、我的三个页签，切换时显示/隐藏 Fragment；启动时检查升级
 */
class MainActivity : BaseMediaPlayActivity<IPresent>() {
    /**
     * Same order as tabTags, so one index selects both a tab view and a fragment tag.
     */
    private val tabIds = intArrayOf(R.id.main_tab_home, R.id.main_tab_purchased, R.id.main_tab_own)
    private val tabTags = arrayOf("main_rec", "main_purchased", "main_own")
    /**
     * Starts at -1 so the first showTab call is never skipped by the same-tab check.
     */
    private var currentTab = -1

    override fun getPresent(): IPresent = object : IPresent() {}

    override fun onServiceConnected() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_main)
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { showTab(index) }
        }
        showTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
        UpdateManager.instance.checkUpdate(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    private fun createTab(index: Int): Fragment = when (index) {
        0 -> MainRecFragment()
        1 -> MainPurchasedFragment()
        else -> MainOwnFragment()
    }

    fun showTab(index: Int) {
        if (index == currentTab) return
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Fragments the system restored after recreation are found by tag and reused rather than
        // added a second time.
        tabTags.forEachIndexed { i, tag ->
            val fragment = manager.findFragmentByTag(tag)
            if (i == index) {
                if (fragment == null) transaction.add(R.id.main_container, createTab(i), tag) else transaction.show(fragment)
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // Commits at once, and allowing state loss keeps a switch made after the state was saved
        // from throwing.
        transaction.commitNowAllowingStateLoss()
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
        currentTab = index
    }

    override fun onPlaying(data: PlayerEntity) {
        super.onPlaying(data)
        (supportFragmentManager.findFragmentByTag(tabTags[0]) as? MainRecFragment)?.setPlayingCode(data.e_code ?: "")
    }

    companion object {
        private const val KEY_TAB = "main_tab"
    }
}
