/*
 * Shared UI and tracking helpers that work from the application context held in QmApp.app, so most
 * can run without an Activity. The loading overlay is a plain view added to the activity's content
 * root rather than a dialog. showLoadingDlg, hasLoadingView and removeLoading find it through the
 * shared loadingTag and loadingId, so all three must keep using the same pair. The tjEvent
 * overloads turn a string or a formatted string resource into an event key for
 * AppConfig.recordEvent.
 */
package com.qm.course.helper

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.milevio.upload.AppConfig
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.library.utils.ScreenUtils
import com.qm.library.utils.ToastUtils
import com.qm.library.widget.NetworkUtils

/**
 * The tag is used to detect an existing overlay and the id to find it for removal, so both must
 * stay set.
 */
const val loadingTag = "tag_loading_dlg"
/**
 * A fixed numeric id lets removeLoading find the overlay without holding a reference. It must not
 * clash with another view id in the same activity, or removeLoading would remove that view
 * instead.
 */
const val loadingId = 122334412

fun getStatusBarHeight(context: Context): Int {
    // Looks up the platform dimension by name and yields 0 when it is not found.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        context.resources.getDimensionPixelSize(resourceId)
    } else 0
}

fun getSmallVideoHeight(context: Context): Int {
    // Gives a 16:9 height, dividing before multiplying. A width of 1080 gives 67 * 9 = 603, not
    // 607.
    return ScreenUtils.getScreenWidth(context) / 16 * 9
}

fun getCommonPopUpHeight(context: Context): Int {
    return ScreenUtils.dipToPx(context, 276)
}

fun showOriginPrice(tv: TextView, isDiscount: Boolean) {
    // Only the strike-through bit changes. Other paint flags, such as antialiasing, are kept,
    // because the flag is or-ed in or masked out with its inverse.
    if (isDiscount) {
        //add
        tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        //remove
        tv.paintFlags = tv.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

fun getQmColor(colorId: Int): Int {
   // Resolves the color through the application context, so it uses the application's resources
   // and theme rather than an activity's.
   return ContextCompat.getColor(QmApp.app, colorId)
}

fun getQmString(strId: Int): String {
    return QmApp.app.getString(strId)
}

fun toast(tips: String) {
    ToastUtils.showToast(QmApp.app, tips)
}

fun toast(strId: Int) {
    ToastUtils.showToast(QmApp.app, QmApp.app.getString(strId))
}

/**
 * The Int overloads resolve a string resource to build the event key; this one records the given
 * string as it is.
 */
fun tjEvent(str: String) {
    AppConfig.recordEvent(QmApp.app, str)
}

fun tjEvent(strId: Int) {
    AppConfig.recordEvent(QmApp.app, QmApp.app.getString(strId))
}

//统计打点
fun tjEvent(strId: Int, param1: String) {
    // The string resource is a format pattern. Its placeholders must match the argument count, or
    // String.format throws.
    val eventKey = String.format(QmApp.app.getString(strId), param1)
    AppConfig.recordEvent(QmApp.app, eventKey)
}

/**
 * Worked example: with a pattern of "%s_%s" and the arguments a and b, the recorded key is a_b.
 */
fun tjEvent(strId: Int, param1: String, param2: String) {
    val eventKey = String.format(QmApp.app.getString(strId), param1, param2)
    AppConfig.recordEvent(QmApp.app, eventKey)
}

fun tjEvent(strId: Int, param1: String, param2: String, param3: String) {
    val eventKey = String.format(QmApp.app.getString(strId), param1, param2, param3)
    AppConfig.recordEvent(QmApp.app, eventKey)
}

fun tjEvent(strId: Int, param1: String, param2: String, param3: String, param4: String) {
    val eventKey = String.format(QmApp.app.getString(strId), param1, param2, param3, param4)
    AppConfig.recordEvent(QmApp.app, eventKey)
}

fun tjEvent(strId: Int, param1: String, param2: String, param3: String, param4: String, param5: String) {
    val eventKey = String.format(QmApp.app.getString(strId), param1, param2, param3, param4, param5)
    AppConfig.recordEvent(QmApp.app, eventKey)
}

/**
 * Starts true and drops to false only when NetworkUtils.checkNetwork fails, so it returns exactly
 * that check's result.
 */
fun checkNet(): Boolean {
    var isNetworkConnected = true
    if (!NetworkUtils.checkNetwork(QmApp.app)) {
        //已断网
        isNetworkConnected = false
    }
    return isNetworkConnected
}

fun hasLoadingView(activity: Activity): Boolean {
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
    // Children are scanned in order and the scan stops at the first match. Children with a null
    // tag are skipped before toString is called on the tag.
    for (i in 0 until rootView.childCount) {
        if (rootView.getChildAt(i).tag != null) {
            // Only direct children of the content root are checked, matching the tag's string
            // form.
            if (TextUtils.equals(rootView.getChildAt(i).tag.toString(), loadingTag))
                return true
        }
    }
    return false
}

fun showLoadingDlg(activity: Activity, tips: String) {
    // The view is inflated on every call, but it is added only if no tagged overlay exists.
    val loading = activity.layoutInflater.inflate(R.layout.qm_dialog_loading, null)
    val loadingMsg = loading.findViewById<TextView>(R.id.id_tv_loadingmsg)
    loadingMsg.setText(tips)
    // Tag and id are set before the view is added, so hasLoadingView and removeLoading can find it
    // later.
    loading.tag = loadingTag
    loading.id = loadingId

    // A second call while an overlay is shown does not update the visible text; the new view and
    // its tips are dropped.
    if (!hasLoadingView(activity)) {
        activity.findViewById<ViewGroup>(android.R.id.content).addView(loading)
    }
}

//未消失的加载视图
fun removeLoading(activity: Activity) {
    // findViewById returns only the first view with this id, so one overlay is removed per call.
    val loading = activity.findViewById<View>(loadingId)
    // When no overlay is shown, the lookup returns null and nothing happens.
    if (null != loading) {
        activity.findViewById<ViewGroup>(android.R.id.content).removeView(loading)
    }
}

/*
* 标签显示
*
* @param type 标签类型：0-不显示，1-红色背景，2-橙色背景
* @param tips 标签文字
* @param tv 要设置标签信息的TextView
* @param isFocus 是否为一角角标
* */
fun showRecTag(type: String?,
               tips: String?,
               tv: TextView,
               isFocus: Boolean) {

    // A missing type or text hides the tag whatever the type is.
    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(tips)) {
        tv.visibility = View.GONE
        return
    }

    // Values other than "0", "1" and "2" leave visibility, text and background unchanged.
    when (type) {
        "0" -> tv.visibility = View.GONE
        "1" -> {
            tv.visibility = View.VISIBLE
            tv.setText(tips)
            tv.setBackgroundResource(if (isFocus) R.drawable.qm_main_tag_one_corner_4_red_bg else R.drawable.qm_main_tag_two_corner_4_red_bg)
        }
        "2" -> {
            tv.visibility = View.VISIBLE
            tv.setText(tips)
            tv.setBackgroundResource(if (isFocus) R.drawable.qm_main_tag_one_corner_4_ffa318_bg else R.drawable.qm_main_tag_two_corner_4_ffa318_bg)
        }
        else -> {
        }
    }
}
