/*
 * Shows an account-logout notice in one of three states: logout not allowed, before logout, or
 * logout succeeded. The state comes from intent extras in onCreate and onNewIntent, and from the
 * result returned by the logout flow. Each change is redrawn by refreshViews. The action button
 * either starts the logout flow with request code 104 or, after success, returns result 302
 * carrying "result_logout" = true. Leaving by the back key or the title-bar back button sends that
 * same result only when logout succeeded.
 */
package com.qm.course.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qm.course.R
import com.qm.course.base.BaseActivity
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toLogoutActivity
import com.qm.course.widget.QmTitleBar

class LogoutNoticeActivity : BaseActivity() {

    /**
     * Set from "is_logout_success" on create or new intent, or from "result_logout" in a returned
     * result. It picks the branch refreshViews shows and whether leaving sends result 302.
     */
    private var logoutSuccess = false
    /**
     * Read only in onCreate, where a missing extra gives false. onNewIntent does not update it, so
     * it keeps its first value for the life of the activity.
     */
    private var canLogout = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_logout_notice)
        logoutSuccess = intent.getBooleanExtra("is_logout_success", false)
        canLogout = intent.getBooleanExtra("is_can_logout", false)
        refreshViews()
        bindListeners()
    }

    /**
     * This runs again after onNewIntent and onActivityResult, so each branch sets visibility both
     * ways instead of relying on the layout defaults. The visit event is counted on every refresh.
     */
    private fun refreshViews() {
        tjEvent(R.string.tj_visit_logout_account)
        findViewById<QmTitleBar>(R.id.logoutNoticeTitleBar).setTitle(getString(R.string.logout_title))
        // Hiding with INVISIBLE keeps the image and button space in the layout. In this branch
        // logoutSuccess has no effect on what is shown.
        if (!canLogout){
            findViewById<ImageView>(R.id.logoutNoticeIv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.logoutNoticeActionBtn).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.logoutNoticeTitle).text = getString(R.string.logout_cancel_title)
            findViewById<TextView>(R.id.logoutNoticeDesc).text = getString(R.string.logout_cancel_desc)
        } else {
            findViewById<ImageView>(R.id.logoutNoticeIv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.logoutNoticeActionBtn).visibility = View.VISIBLE
            if (logoutSuccess) {
                findViewById<ImageView>(R.id.logoutNoticeIv).setImageResource(R.drawable.qm_logout_success)
                findViewById<TextView>(R.id.logoutNoticeActionBtn).text = getString(R.string.logout_success_btn_tips)
                findViewById<TextView>(R.id.logoutNoticeTitle).text = getString(R.string.logout_success_title)
                findViewById<TextView>(R.id.logoutNoticeDesc).text = getString(R.string.logout_success_desc)
                findViewById<TextView>(R.id.logoutNoticeSuccessTips).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.logoutNoticeIv).setImageResource(R.drawable.qm_logout_hint)
                findViewById<TextView>(R.id.logoutNoticeActionBtn).text = getString(R.string.next_step)
                findViewById<TextView>(R.id.logoutNoticeTitle).text = getString(R.string.logout_before_title)
                findViewById<TextView>(R.id.logoutNoticeDesc).text = getString(R.string.logout_before_desc)
                findViewById<TextView>(R.id.logoutNoticeSuccessTips).visibility = View.GONE
            }
        }
    }

    private fun bindListeners() {
        // After success the click returns 302 to the caller and closes. Otherwise it starts the
        // logout flow with request code 104, whose result arrives in onActivityResult.
        findViewById<TextView>(R.id.logoutNoticeActionBtn).setOnClickListener {
            if (logoutSuccess) {
                val intent = Intent(this@LogoutNoticeActivity, UserInfoActivity::class.java)
                intent.putExtra("result_logout", true)
                setResult(302, intent)
                finish()
            } else {
                toLogoutActivity(this, 104)
            }
        }

        findViewById<QmTitleBar>(R.id.logoutNoticeTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finishToBack()
            }
        })

    }

    // Reports a completed logout to the caller before closing.
    fun finishToBack() {
        if (logoutSuccess) {
            val intent = Intent(this@LogoutNoticeActivity, UserInfoActivity::class.java)
            intent.putExtra("result_logout", true)
            setResult(302, intent)
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key here routes it through finishToBack, so a completed logout is
        // still reported.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishToBack()
            return true
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A null intent or a missing extra resets this to false, which switches the screen back to
        // the before-logout state.
        logoutSuccess = intent?.getBooleanExtra("is_logout_success", false) ?: false
        refreshViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is checked. Any returned result without a true
        // "result_logout", including null data, sets this to false.
        logoutSuccess = data?.getBooleanExtra("result_logout", false) ?: false
        refreshViews()
        // Counted after refreshViews, which has already counted a visit event.
        if (logoutSuccess) tjEvent(R.string.tj_visit_logout_account_success)
    }
}
