/*
 * Drives the personal-center screen. initView wires the click handlers, and onResume reads the
 * current user from UserManager to switch the header between a logged-in and a logged-out layout.
 * The top area sends the user to login or to profile editing, depending on login state at click
 * time. The other rows share onClick. Learning times come from SpHelper and are refreshed on
 * resume and again when the fragment is shown after being hidden.
 */
package com.qm.course.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.course.greendao.UserManager
import com.qm.course.helper.SpHelper
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toAboutUsActivity
import com.qm.course.helper.toLoginActivity
import com.qm.course.helper.toUserInfoActivity
import com.qm.course.helper.toUserTicketActivity
import com.qm.library.cache.ImageLoader
import com.qm.library.fragment.KmBaseFragment
import com.qm.library.utils.TimeUtils
import kotlinx.android.synthetic.main.qm_fragment_own.*

/**
 * 个人中心 fragment
 */
class MainOwnFragment : KmBaseFragment(), View.OnClickListener {

    @SuppressLint("NewApi")
    public override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The top-area listener is attached only if the fragment has an activity; activity!!
        // inside the lambda is read again when the click happens.
        if (activity != null) {
            ownTopFirst.setOnClickListener {
                // The login check runs on each click, so the same view leads to login while logged
                // out and to user info once logged in, with a separate tjEvent id for each case.
                if (!UserManager.LoginManager.isLogin()) {
                    tjEvent(R.string.tj_click_own_login)
                    toLoginActivity(activity!!)
                } else {
                    tjEvent(R.string.tj_click_own_completion)
                    toUserInfoActivity(activity!!)
                }
            }
        }
        // These three rows share onClick below, which dispatches on the clicked view's id.
        ownJoinGroup.setOnClickListener(this)
        ownAboutUs.setOnClickListener(this)
        ownTicket.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through with no action.
        when (v?.id) {
            R.id.ownAboutUs -> activity?.let { toAboutUsActivity(it) }

            R.id.ownTicket -> activity?.let {
                toUserTicketActivity(it)
            }

            R.id.ownJoinGroup -> {
                // Unlike the other branches, this one passes mActivity instead of the nullable
                // activity.
                UserManager.LoginManager.joinGroup(mActivity, "YOUR_GROUP_KEY")
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment shown or hidden by a transaction gets no onResume, so the learning times are
        // refreshed here when it becomes visible with a user logged in.
        if (!hidden) {
            if (UserManager.LoginManager.getUser() != null) {
                initLearnTime()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        val user = UserManager.LoginManager.getUser()
        if (user != null) {
            // An empty or null avatar shows the default head image; otherwise ImageLoader loads
            // the URL, also given the default drawable.
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoader.loadImage(QmApp.app, user.avatar, ownLogo
                        , R.drawable.qm_img_head_default)
            } else {
                ownLogo.setImageResource(R.drawable.qm_img_head_default)
            }
            ownLoginState.text = user.nickName
            ownLoginAction.text = getString(R.string.login_to_complement_data)
            ownLoginOutTips.visibility = View.GONE
            ownTopLines.visibility = View.GONE
            ownLoginLearnLayout.visibility = View.VISIBLE
            // "1" shows the male icon and "2" the female icon; any other value, including null,
            // clears the icon.
            if (user.sex == "1") {
                setDrawableRight(R.drawable.qm_me_ic_man)
            } else if (user.sex == "2") {
                setDrawableRight(R.drawable.qm_me_ic_woman)
            } else {
                setDrawableRight(0)
            }
            initLearnTime()
        } else {
            ownLoginLearnLayout.visibility = View.GONE
            ownLoginOutTips.visibility = View.VISIBLE
            ownTopLines.visibility = View.VISIBLE
            ownLoginState.text = getString(R.string.no_login_text)
            ownLoginAction.text = getString(R.string.no_login_to_login)
            // The logged-out state uses the loading head image, not the default one.
            ownLogo.setImageResource(R.drawable.qm_img_head_loading)
            setDrawableRight(0)
        }
    }

    /**
     * 设置昵称右侧的性别图标，0 表示不显示
     * @param resId
     */
    private fun setDrawableRight(resId: Int) {
        var right: Drawable? = null
        // A resId of 0 or below leaves right null, which removes any right-side icon.
        if (resId > 0) {
            right = ContextCompat.getDrawable(mActivity, resId)
            if (right != null) {
                // setCompoundDrawables draws using the drawable's existing bounds, so they must be
                // set here to the intrinsic minimum size or the icon would not appear.
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
            }
        }
        ownLoginState.setCompoundDrawables(null, null, right, null)
    }

    /**
     * 初始化学习时长
     */
    private fun initLearnTime() {
        // Today's and the total learning durations are both formatted by
        // TimeUtils.formatLongDurationChinese.
        ownLearnTime.text = TimeUtils.formatLongDurationChinese(SpHelper.getLearnTimeToday())
        ownLearnTotalTime.text = TimeUtils.formatLongDurationChinese(SpHelper.getLearnTimeAll())
    }

    override fun getLayout(): Int {
        return R.layout.qm_fragment_own
    }

}
