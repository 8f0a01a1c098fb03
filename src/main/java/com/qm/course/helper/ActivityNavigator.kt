/*
 * Top-level launch helpers that build explicit Intents for each screen and fill in the extras the
 * target reads. Most screens share one key scheme: params_id for the course code, params_e_code
 * for the item code, params_from_notify for the playing flag and params_web_url for links. Helpers
 * that take an Activity and a request code start for a result. Helpers gated by
 * ClickGuard.isNotRapidClick skip the launch silently when a click comes too soon, so the caller
 * gets no signal and, for result launches, no result.
 */
package com.qm.course.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.qm.course.activity.AboutUsActivity
import com.qm.course.activity.AudioDetailsActivity
import com.qm.course.activity.AudioDetailsPurchasedActivity
import com.qm.course.activity.AudioPlayActivity
import com.qm.course.activity.BaseWebActivity
import com.qm.course.activity.BindOrLogoutActivity
import com.qm.course.activity.ChannelActivity
import com.qm.course.activity.CourseTransitionActivity
import com.qm.course.activity.LogoutNoticeActivity
import com.qm.course.activity.MainActivity
import com.qm.course.activity.ManuscriptWebActivity
import com.qm.course.activity.OwnTicketActivity
import com.qm.course.activity.UserInfoActivity
import com.qm.course.activity.UserLoginActivity
import com.qm.course.activity.VerifyCodeActivity
import com.qm.course.activity.VideoPlayActivity
import com.qm.course.entity.DetailsEntity
import com.qm.library.utils.ClickGuard

/**
 * 回到首页
 */
fun toMainActivity(context: Context) {
    // Unlike the login launch, this has no ClickGuard check and adds no Intent flags.
    context.startActivity(Intent(context, MainActivity::class.java))
}

/**
 * 跳转登录页面
 */
fun toLoginActivity(context: Context) {
    // The launch is skipped when ClickGuard reports a rapid click, so repeated taps do not stack
    // several login screens.
    if (ClickGuard.isNotRapidClick()) {
        context.startActivity(Intent(context, UserLoginActivity::class.java))
    }
}

/**
 * 跳转登录页面
 */
fun toLoginActivity(activity: Activity, code: Int) {
    // The result returns to the activity's onActivityResult under the caller's code. When the
    // click is dropped, nothing is started and no result arrives.
    if (ClickGuard.isNotRapidClick()) {
        activity.startActivityForResult(
            Intent(activity, UserLoginActivity::class.java),
            code
        )
    }
}

/**
 * 手机登陆界面
 */
fun toPhoneLoginActivity(activity: Activity, code: Int) {
    if (ClickGuard.isNotRapidClick()) {
        val intent = Intent(activity, UserLoginActivity::class.java)
        // The phone_login extra is the only thing that differs from the request-code
        // toLoginActivity.
        intent.putExtra("phone_login", true)
        activity.startActivityForResult(intent, code)
    }
}

/**
 * 跳转到验证码界面
 * @param phone 电话号码
 * @param optionType 操作类型
 */
fun toVerifyActivity(activity: Activity, phone :String, imgCode: String, optionType: Int) {
    if (ClickGuard.isNotRapidClick()) {
        // These keys sit outside the shared params_ scheme, except option_type, the same key the
        // BindOrLogoutActivity launchers use.
        val intent = Intent(activity, VerifyCodeActivity::class.java)
        intent.putExtra("params_verify_phone", phone)
        intent.putExtra("params_img_code", imgCode)
        intent.putExtra("option_type", optionType)
        // The request code is fixed at 304 here, unlike the other navigators, so the caller's
        // onActivityResult must match 304 rather than a code of its own.
        activity.startActivityForResult(intent, 304)
    }
}

/**
 * 打开网络设置界面
 */
fun toWirelessSettingActivity(activity: Activity) {
    // This opens the system wireless settings through an implicit intent and has no rapid-click
    // check.
    activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
}

/**
 * 个人信息页面
 */
fun toUserInfoActivity(context: Context) {
    if (ClickGuard.isNotRapidClick()) {
        context.startActivity(Intent(context, UserInfoActivity::class.java))
    }
}

/**
 * 跳转到听课文章界面
 */
fun toManuscriptActivity(context: Context, c_code: String, link: String, entity: DetailsEntity?) {
    // This launcher and the play, details, video, transition and channel launchers below run
    // without a ClickGuard check.
    val intent = Intent(context, ManuscriptWebActivity::class.java)
    intent.putExtra("params_id", c_code)

    // The entity extra is added only when non-null, so ManuscriptWebActivity must handle the key
    // being absent.
    entity?.let {
        intent.putExtra("params_entity", it)
    }

    intent.putExtra("params_web_url", link)
    context.startActivity(intent)
}

/**
 * 跳转到听课界面
 */
fun toAudioPlayActivity(context: Context, c_code: String , isHasPlaying: Boolean) {
    val intent = Intent(context, AudioPlayActivity::class.java)
    intent.putExtra("params_id", c_code)
    // isHasPlaying is stored under params_from_notify, the same key the other audio and video
    // navigators use.
    intent.putExtra("params_from_notify", isHasPlaying)
    context.startActivity(intent)
}

/**
 * 跳转到听课界面
 */
fun toAudioPlayActivity(context: Context, c_code: String,e_code: String, isHasPlaying: Boolean) {
    // Same as the three-argument overload, plus the e_code extra under params_e_code.
    val intent = Intent(context, AudioPlayActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", e_code)
    intent.putExtra("params_from_notify", isHasPlaying)
    context.startActivity(intent)
}

fun toAudioPlayActivity(context: Context, c_code: String) {
    val intent = Intent(context, AudioPlayActivity::class.java)
    intent.putExtra("params_id", c_code)
    // An empty e_code and a false flag are written explicitly, so the receiver always finds both
    // keys, as with the four-argument overload.
    intent.putExtra("params_e_code", "")
    intent.putExtra("params_from_notify", false)
    context.startActivity(intent)
}


/**
 * 跳转到音频界面
 */
fun toAudioDetailsActivity(context: Context, c_code: String, hasBuy: Boolean) {
    // When the purchase state is already known, the screen is chosen here and no
    // params_auto_to_has_buy extra is sent.
    val intent =
        Intent(context, if (hasBuy) AudioDetailsPurchasedActivity::class.java else AudioDetailsActivity::class.java)
    // Only params_id is sent on this path, so neither details screen receives params_e_code or
    // params_from_notify from here.
    intent.putExtra("params_id", c_code)
    context.startActivity(intent)
}

/**
 * 跳转到音频详情界面.
 * 请求数据后,自动判断是否购买过跳到已购买界面,还是未购买界面.
 * @param c_code 课程编码
 * @param e_code 音频编码
 * @param isHasPlaying 是否来自通知
 */
fun toAudioDetailsActivity(context: Context, c_code: String, e_code: String, isHasPlaying: Boolean) {
    val intent = Intent(context, AudioDetailsActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", e_code)
    intent.putExtra("params_from_notify", isHasPlaying)
    // Setting true lets AudioDetailsActivity move on to the purchased screen after loading;
    // toAudioDetailsNoAutoActivity sends false to stay on the unpurchased one.
    intent.putExtra("params_auto_to_has_buy", true)
    context.startActivity(intent)
}

/**
 * 跳转到音频详情界面.
 * 请求数据后,固定到未购买界面.
 * @param c_code 课程编码
 * @param e_code 音频编码
 * @param isHasPlaying 是否来自通知
 */
fun toAudioDetailsNoAutoActivity(context: Context, c_code: String, e_code: String, isHasPlaying: Boolean) {
    val intent = Intent(context, AudioDetailsActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", e_code)
    intent.putExtra("params_from_notify", isHasPlaying)
    intent.putExtra("params_auto_to_has_buy", false)
    context.startActivity(intent)
}

/**
 * 跳转到视频界面
 */
fun toVideoPlayActivity(context: Context, c_code: String, e_code: String, isHasPlaying: Boolean) {
    // Mirrors the four-argument toAudioPlayActivity key for key, but targets VideoPlayActivity.
    val intent = Intent(context, VideoPlayActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", e_code)
    intent.putExtra("params_from_notify", isHasPlaying)
    context.startActivity(intent)
}

/**
 * Like the two-argument audio overload, it writes an empty e_code and a false flag, so both keys
 * are always present.
 */
fun toVideoPlayActivity(context: Context, c_code: String) {
    val intent = Intent(context, VideoPlayActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", "")
    intent.putExtra("params_from_notify", false)
    context.startActivity(intent)
}


/**
 * 跳转到课程中转界面
 */
fun toTransitionActivity(context: Context, c_code: String, e_code: String, link: String) {
    // The course code, item code and link go under the shared keys; no params_from_notify flag is
    // sent.
    val intent = Intent(context, CourseTransitionActivity::class.java)
    intent.putExtra("params_id", c_code)
    intent.putExtra("params_e_code", e_code)
    intent.putExtra("params_web_url", link)
    context.startActivity(intent)
}

/**
 * 跳转到栏目界面
 */
fun toChannelActivity(context: Context, type: String, cate: String) {
    // type and cate are passed as given under plain keys, not the params_ scheme.
    val intent = Intent(context, ChannelActivity::class.java)
    intent.putExtra("type", type)
    intent.putExtra("cate", cate)
    context.startActivity(intent)
}

/**
 * 直接打开url
 * @param url 网址
 */
fun toWebViewActivity(context: Context, url: String) {
    // The URL goes only under params_web_url, the same key the article and transition launchers
    // use for their links.
    if (ClickGuard.isNotRapidClick()) {
        val intent = Intent(context, BaseWebActivity::class.java)
        intent.putExtra("params_web_url", url)
        context.startActivity(intent)
    }
}

/**
 * 直接打开url
 * @param url 网址
 */
fun toWebViewActivity(activity: Activity, url: String, requestCode: Int) {
    // Same extras as the Context overload; only the result delivery under requestCode differs.
    if (ClickGuard.isNotRapidClick()) {
        val intent = Intent(activity, BaseWebActivity::class.java)
        intent.putExtra("params_web_url", url)
        activity.startActivityForResult(intent, requestCode)
    }
}


/**
 * 跳转到绑定手机的页面
 */
fun toBindPhoneActivity(activity: Activity, code: Int) {
    if (ClickGuard.isNotRapidClick()) {
        val intent = Intent(activity, BindOrLogoutActivity::class.java)
        // BindOrLogoutActivity serves several flows through option_type: 1 here for binding, 3 for
        // unbinding and 2 for logout.
        intent.putExtra("option_type", TYPE_TO_BIND)
        activity.startActivityForResult(intent, code)
    }
}

/**
 * 跳转到解绑手机的页面
 */
fun toUnBindPhoneActivity(activity: Activity, code: Int) {
    // Same screen and request style as toBindPhoneActivity. Only the option_type value differs, so
    // that value is what tells the flows apart.
    if (ClickGuard.isNotRapidClick()) {
        val intent = Intent(activity, BindOrLogoutActivity::class.java)
        intent.putExtra(
            "option_type",
            TYPE_TO_CHANGE_PHONE
        )
        activity.startActivityForResult(intent, code)
    }
}

/**
 * 跳转到注销通知的页面
 */
fun toLogoutNoticeActivity(activity: Activity, code: Int, isCanLogout: Boolean) {
    if (ClickGuard.isNotRapidClick()) {
        val logoutNoticeIntent = Intent(activity, LogoutNoticeActivity::class.java)
        // Always false when opened from here, so the notice screen starts before any logout has
        // happened.
        logoutNoticeIntent.putExtra("is_logout_success", false)
        // isCanLogout is passed through unchanged for the notice screen.
        logoutNoticeIntent.putExtra("is_can_logout", isCanLogout)
        activity.startActivityForResult(logoutNoticeIntent, code)
    }
}

/**
 * 跳转到注销的页面
 */
fun toLogoutActivity(activity: Activity, code: Int) {
    if (ClickGuard.isNotRapidClick()) {
        // Despite its name, logoutNoticeIntent here targets BindOrLogoutActivity with
        // TYPE_TO_LOGOUT, not LogoutNoticeActivity.
        val logoutNoticeIntent = Intent(activity, BindOrLogoutActivity::class.java)
        logoutNoticeIntent.putExtra(
            "option_type",
            TYPE_TO_LOGOUT
        )
        activity.startActivityForResult(logoutNoticeIntent, code)
    }
}

/**
 * 关于我们的页面
 */
fun toAboutUsActivity(context: Context) {
    // No extras are sent and no ClickGuard check is made; the same holds for the ticket list
    // launcher below.
    val intent = Intent(context, AboutUsActivity::class.java)
    context.startActivity(intent)
}

/**
 * 用户优惠券列表
 */
fun toUserTicketActivity(context: Context) {
    val intent = Intent(context, OwnTicketActivity::class.java)
    context.startActivity(intent)
}
