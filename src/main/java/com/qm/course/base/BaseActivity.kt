/*
 * Base screen that, on creation, reads the theme's close-animation resources and tints the status
 * bar, reports each resume and pause to Umeng analytics and AppConfig, and sorts permission
 * results into granted and refused lists for the subclass hooks. The animation ids read in
 * onCreate are replayed by finish, so closeExitAnim has to be called before finish to suppress
 * them. isDestroy turns true as soon as either finish or onDestroy runs.
 */
package com.qm.course.base

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import com.qm.library.activity.SwipeBackActivity
import com.milevio.upload.AppConfig
import com.status.bar.tint.util.StatusBarTinter
import com.umeng.analytics.MobclickAgent

/**
 * @Description: 基础Activity
 */
open class BaseActivity : SwipeBackActivity() {
    //是否已经销毁
    open var isDestroy: Boolean = false

    //是否支持沉浸式
    open var isSupportImmersive: Boolean = true

    /**
     * Resource id replayed by finish; it stays 0 if the theme lookup fails or after closeExitAnim.
     */
    open var activityCloseEnterAnimation = 0

    open var activityCloseExitAnimation = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the two close-animation fields that finish later passes to
        // overridePendingTransition.
        initWindowAnimAttr()
        if (isSupportImmersive) {
            StatusBarTinter.setColor(this, getStatusColor())
        }
    }


    @SuppressLint("ResourceType")
    private fun initWindowAnimAttr() {
        try {
            // Two-step lookup: first the theme's window animation style id, then the close
            // animations declared in that style; the empty catch leaves both fields at 0 on any
            // failure.
            val themeAttrs = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
            val windowAnimationStyle = themeAttrs.getResourceId(0, 0)
            themeAttrs.recycle()
            val animationAttrs = theme.obtainStyledAttributes(windowAnimationStyle,
                    intArrayOf(android.R.attr.activityCloseEnterAnimation,
                            android.R.attr.activityCloseExitAnimation))
            activityCloseEnterAnimation = animationAttrs.getResourceId(0, 0)
            activityCloseExitAnimation = animationAttrs.getResourceId(1, 0)
            animationAttrs.recycle()
        } catch (e: Exception) {
        }

    }

    @SuppressLint("MissingSuperCall")
    override fun onPause() {
        super.onPause()
        // The page name is the runtime subclass's simple name, so each subclass is tracked as its
        // own page.
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(javaClass.simpleName)
        AppConfig.onPause(this)

    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart(javaClass.simpleName)
        AppConfig.onResume(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val grantedPermissions = ArrayList<String>()
        val cancels = ArrayList<String>()
        // request code used for the app's permission requests
        if (requestCode == 123) {
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i])
                } else {
                    cancels.add(permissions[i])
                }
            }
        }
        // Granted wins: with results GRANTED and DENIED, only onPermissionGranted runs and the
        // refused name is not reported; any other request code leaves both lists empty, so
        // onPermissionCancel receives an empty list.
        if (!grantedPermissions.isEmpty()) {
            onPermissionGranted(grantedPermissions)
        } else {
            onPermissionCancel(cancels)
        }
    }

    open fun onPermissionGranted(permissions: ArrayList<String>) {}
    open fun onPermissionCancel(permissions: ArrayList<String>) {}
    open fun getStatusColor(): Int {
        return Color.WHITE
    }

    override fun finish() {
        super.finish()
        isDestroy = true
        // Placed right after super.finish so the stored ids replace the default close transition.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation)
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        isDestroy = true
    }

    open fun closeExitAnim() {
        activityCloseEnterAnimation = 0
        activityCloseExitAnimation = 0
    }


    override fun enableSliding(): Boolean {
        return false
    }
}
