/*
 * Lays out a course entity's tabs as up to two rows of three tappable cells, plus a login prompt
 * for logged-out users when a coupon tip is present. The outer holder picks which rows to show
 * from the tab count and hands each row a three-item sublist. Each row fills its cells, and each
 * cell shows a title, intro and image and sends clicks by form. Detaching passes down through the
 * rows to every cell so that all click listeners are cleared.
 */
package com.qm.course.adapter.holder

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.CourseEntity
import com.qm.course.entity.MainTabEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.checkNet
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toChannelActivity
import com.qm.course.helper.toLoginActivity
import com.qm.library.cache.ImageLoader

class MainTabHolder(val context: Context, view: View) : BaseHolder<CourseEntity>(context, view) {

    private val mHolderOne = TabHorHolder(view.findViewById(R.id.tab_hor_item_one))
    private val mHolderTwo = TabHorHolder(view.findViewById(R.id.tab_hor_item_two))
    private val mLoginBtn = view.findViewById<TextView>(R.id.tab_login_btn)
    private val mLine2 = view.findViewById<View>(R.id.tab_hor_line2)

    override fun bindData(course: CourseEntity) {
        val size = course.tabs.size
        // Rows fill only in complete triples. With 5 tabs, row one shows tabs 0–2, row two and its
        // divider are hidden, and tabs 3–4 are never displayed. With fewer than 3 tabs, both rows
        // are hidden.
        if (size >= 3) {
            mHolderOne.show()
            mHolderOne.bindData(course.tabs.subList(0, 3))
            // At least six tabs are needed for the second row, and any tabs past the sixth are
            // ignored.
            if (size >= 6) {
                mHolderTwo.show()
                mLine2.visibility = View.VISIBLE
                mHolderTwo.bindData(course.tabs.subList(3, 6))
            } else {
                mLine2.visibility = View.GONE
                mHolderTwo.hide()
            }
        } else {
            mHolderOne.hide()
            mHolderTwo.hide()
            mLine2.visibility = View.GONE
        }

        //顶部显示登陆控件
        if (!UserManager.LoginManager.isLogin() && !TextUtils.isEmpty(course.register_coupon_tips)) {
            mLoginBtn.text = course.register_coupon_tips
            mLoginBtn.visibility = View.VISIBLE
        } else {
            mLoginBtn.visibility = View.GONE
        }
        // The listener is attached on every bind, even when the button is hidden. The cast
        // requires the holder to be built with an Activity context, or a click throws
        // ClassCastException.
        mLoginBtn.setOnClickListener {
            tjEvent(R.string.tj_click_main_login_register)
            toLoginActivity(context as Activity, 102)
        }

    }

    /**
     * Clearing listeners down the holder tree drops the click lambdas, which capture the bound
     * entities and context.
     */
    override fun detach() {
        super.detach()
        mHolderOne.detach()
        mHolderTwo.detach()
        mLoginBtn.setOnClickListener(null)
    }

    inner class TabHorHolder(val view: View) {
        private val mItemOne = TabItemHolder(view.findViewById(R.id.main_list_tab_one))
        private val mItemTwo = TabItemHolder(view.findViewById(R.id.main_list_tab_two))
        private val mItemThree = TabItemHolder(view.findViewById(R.id.main_list_tab_three))

        fun bindData(list: List<MainTabEntity>) {
            // All three cells are hidden only when the list is empty. With one or two items, the
            // unfilled cells keep whatever visibility and data they had from an earlier bind.
            if (list.isNotEmpty()) {
                mItemOne.show()
                mItemOne.bindData(list[0])
            } else {
                mItemOne.hide()
                mItemTwo.hide()
                mItemThree.hide()
            }
            if (list.size > 1) {
                mItemTwo.show()
                mItemTwo.bindData(list[1])
            }

            if (list.size > 2) {
                mItemThree.show()
                mItemThree.bindData(list[2])
            }
        }

        fun show() {
            view.visibility = View.VISIBLE
        }

        fun hide() {
            view.visibility = View.GONE
        }

        fun detach() {
            mItemOne.detach()
            mItemTwo.detach()
            mItemThree.detach()
        }
    }

    inner class TabItemHolder(val view: View) {
        private val mTitleTv = view.findViewById<TextView>(R.id.main_tab_item_title)
        private val mDescTv = view.findViewById<TextView>(R.id.main_tab_item_desc)
        private val mLogoIv = view.findViewById<ImageView>(R.id.main_tab_item_logo)
        private val mContainer = view.findViewById<RelativeLayout>(R.id.main_tab_item_container)

        init {
            // each item takes a third of the screen width
            val width = mScreenWidth / 3
            // Integer division drops any remainder, so a 1080 px screen gives 360 px per cell and
            // a 1081 px screen leaves 1 px unused. The existing params object is changed in place.
            mContainer.layoutParams.width = width
        }

        fun bindData(tabEntity: MainTabEntity) {
            mTitleTv.text = tabEntity.title
            mDescTv.text = tabEntity.intro
            // A null or empty image URL falls back to the default drawable, which is also the
            // loader's placeholder.
            if (!TextUtils.isEmpty(tabEntity.img)) {
                ImageLoader.loadImage(context, tabEntity.img, mLogoIv, R.drawable.ys_school_ic_default)
            } else {
                mLogoIv.setImageResource(R.drawable.ys_school_ic_default)
            }

            view.setOnClickListener {
                // Forms "1" and "2" both open the channel screen with the form and category. Form
                // "3" opens the web link only if the network check passes and the link is
                // non-empty. Any other form only records the tracking event.
                when (tabEntity.form) {
                    "1" -> {
                        toChannelActivity(context, tabEntity.form, tabEntity.cate)
                    }
                    "2" -> {
                        toChannelActivity(context, tabEntity.form, tabEntity.cate)
                    }
                    "3" -> {
                        if (!checkNet()) {
                            // Returning here also skips the tracking event below, so taps while
                            // offline are not counted.
                            return@setOnClickListener
                        }
                        if (!TextUtils.isEmpty(tabEntity.link)) {
                            toWebViewActivity(context, tabEntity.link)
                        }
                    }
                }
                tjEvent(R.string.tj_click_main_rec_tab, tabEntity.title)
            }


        }

        fun show() {
            view.visibility = View.VISIBLE
        }

        fun hide() {
            view.visibility = View.GONE
        }

        fun detach() {
            view.setOnClickListener(null)
        }
    }

}
