/*
 * Shows a course manuscript page in a web view while the inherited course-details activity handles
 * media playback, and keeps the page and the player in step. The page address comes from the
 * intent, and the same address is loaded again on retry. A WebViewCallback adds request headers,
 * toggles the web view and error view, sets the title and starts downloads. Player callbacks and
 * onResume all end in changeWebPlaying, which sends the current code and a 1/2 status to the
 * JavaScript bridge object and to the page script. PlayEvent messages from the bus go the other
 * way, starting, pausing or switching media.
 */
package com.qm.course.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.course.base.BaseMediaPlayActivity.ScrollEvent
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.event.PlayEvent
import com.qm.course.helper.SpHelper
import com.qm.course.helper.getQmString
import com.qm.course.helper.removeLoading
import com.qm.course.`interface`.QmPayCallBack
import com.qm.course.widget.QmTitleBar
import com.qm.course.widget.callback.KmOpenAppCallback
import com.qm.library.download.DownloadManager
import com.qm.library.utils.AppUtils
import com.qm.library.utils.log.Logger
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.KmWebView
import com.qm.library.widget.web.WebViewCallback
import kotlinx.android.synthetic.main.qm_activity_base_webview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.danmaku.ijk.media.player.IMediaPlayer

class ManuscriptWebActivity : BaseCourseDetailsActivity(), QmPayCallBack {

    /**
     * Bridge object exposed to page JavaScript; it is created in onCreate, and until then
     * changeWebPlaying skips it through the safe call.
     */
    private var openAppCallback: KmOpenAppCallback? = null

    /**
     * Status values sent to the page: 1 means the player is playing, and 2 covers every other
     * case, including a missing controller or a completed track.
     */
    val MEDIA_PLAYING = 1
    val MEDIA_PAUSE = 2

    /**
     * Kept so the retry listener reloads the same page that onCreate first opened.
     */
    private var defaultUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_base_webview)

        webTitleBar.setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                closePlay()
            }
        })

        val url = intent.getStringExtra("params_web_url")
        this.defaultUrl = url

        openAppCallback = KmOpenAppCallback(this@ManuscriptWebActivity, mWebView)

        // The callback and the JS interface are attached before loadUrl, so the first request
        // already gets the added headers and the page can reach the bridge.
        mWebView.setCallBack(callback)
        mWebView.addJsInterface(openAppCallback)

        mWebView.loadUrl(defaultUrl)

        mWebErrorView.setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                mWebErrorView.hideError()
                mWebView.loadUrl(defaultUrl)
            }
        })

        mWebView.setOnScrollListener(object : KmWebView.ScrollListener {
            override fun onScrollDirectionChanged(isScrollUp: Boolean) {
                Logger.errorDefaultTag("ScrollUp ;$isScrollUp")
                // Only direction changes are rebroadcast; any subscriber to ScrollEvent receives
                // true when scrolling up.
                EventBus.getDefault().post(ScrollEvent(isScrollUp))
            }
        })

        // Cached details fill the UI at once with loadMore 1; without them loadDetails is called
        // and the UI is not updated here.
        val entity = getDetailsEntity()
        if (null == entity) {
            loadDetails()
        } else {
            updateUI(entity, 1)
        }
    }

    override fun updateUI(entity: DetailsEntity, loadMore: Int) {
        super.updateUI(entity, loadMore)

        // Reads the stored details instead of the argument; the free-trial bar is shown only for
        // an unbought course with freeCount above zero, and is left untouched otherwise.
        val details = getDetailsEntity()
        if (null != details && !details.isBuy) {
            if (details.freeCount > 0) {
                webFreeTipsLay.visibility = View.VISIBLE

                changeFreeLearnTips(details.learnCount, details.freeCount)

                webFreeBuyBtn.setOnClickListener {
                    buyCourse()
                }
            }

        }
    }


    @SuppressLint("SetTextI18n")
    private fun changeFreeLearnTips(learnCount: Int, freeCount: Int) {
        if (learnCount == 0) {
            webFreeTips1.text = Html.fromHtml(String.format(getQmString(R.string.video_player_select_any_num_text), freeCount))
            webSelectedNum.visibility = View.GONE
            webFreeTips2.visibility = View.GONE
        } else {
            webFreeTips1.text = Html.fromHtml(String.format(getQmString(R.string.video_player_select_any_num_text), freeCount))
            webSelectedNum.visibility = View.VISIBLE
            webFreeTips2.visibility = View.VISIBLE
        }
        webSelectedNum.text = "$learnCount/$freeCount"
        webFreeTips2.text = Html.fromHtml(String.format(getQmString(R.string.video_player_has_try_num_text), learnCount))
    }

    private fun goBackWebView() {
        mWebView.goBack()
    }

    private fun canGoBackWebView(): Boolean {
        return mWebView.canGoBack()
    }


    /**
     * Hooks the shared web view into this screen: request headers, loading and error views,
     * downloads, title and cookie token.
     */
    private val callback = object : WebViewCallback() {
        override fun addHeaders(header: MutableMap<String, String>?) {
            super.addHeaders(header)
            header?.run {
                // Each request carries the stored token with a "Bearer " prefix, plus platform,
                // device and channel values.
                this["Authorization"] = "Bearer " + SpHelper.getToken()
                this["ks"] = "android"
                this["kv"] = "wp1ykg28"
                this["deviceNumber"] = AppUtils.getDeviceId(QmApp.app).toString()
                this["channel"] = AppUtils.getChannel(QmApp.app)
            }
        }

        override fun showLoading() {
            super.showLoading()
            // The page stays hidden while it loads and becomes visible again in hideLoading.
            mWebView.visibility = View.GONE
        }

        override fun hideLoading() {
            super.hideLoading()
            mWebView.visibility = View.VISIBLE
        }

        override fun onLoadError() {
            super.onLoadError()
            mWebErrorView.showError(1)
        }

        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            // The download name is "qm_" plus the current time in milliseconds, so downloads
            // started at different milliseconds get different names.
            DownloadManager.getInstance().downloadAsync(url, "qm_" + System.currentTimeMillis().toString())
        }

        override fun onReceivedTitle(title: String?, url: String?) {
            super.onReceivedTitle(title, url)
            // A null title clears the title bar instead of leaving the previous one.
            webTitleBar.setTitle(title ?: "")
        }

        override fun getToken(): String {
            return SpHelper.getWebCookie()
        }

        override fun needsToken(url: String): Boolean {
            // Matching is by substring anywhere in the URL, so any address containing one of these
            // host fragments gets the cookie from getToken.
            return url.contains("web.courses.example")
                    || url.contains("courses-net.example")
                    || url.contains("courses-com.example")
                    || url.contains("courses-top.example")
        }
    }

    override fun onPlaying(data: PlayerEntity) {
        super.onPlaying(data)
        Logger.errorDefaultTag("changeWebPlaying: onPlaying")
        refreshPlayStatus()
    }

    private fun refreshPlayStatus() {
        val controller = getPlayController()
        // With no controller, the status sent is MEDIA_PAUSE.
        val status = if (null != controller && controller.isPlaying) MEDIA_PLAYING else MEDIA_PAUSE
        changeWebPlaying(status)
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)
        Logger.errorDefaultTag("changeWebPlaying: onPrepared")
        // Reports playing directly, without asking the controller.
        changeWebPlaying(MEDIA_PLAYING)
    }

    override fun onActionState(isPlay: Boolean) {
        super.onActionState(isPlay)
        val status = if (isPlay) MEDIA_PLAYING else MEDIA_PAUSE
        Logger.errorDefaultTag("changeWebPlaying: onActionState status: $status")
        changeWebPlaying(status)
    }

    override fun onComplete(mp: IMediaPlayer?, entity: PlayerEntity?) {
        super.onComplete(mp, entity)
        // Clearing mCode means the page then receives an empty code with status 2.
        mCode = ""
        Logger.errorDefaultTag("changeWebPlaying: onComplete")
        changeWebPlaying(MEDIA_PAUSE)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pages opened inside the web view are left one at a time before the screen closes.
            if (mWebView.canGoBack()) {
                mWebView.goBack()
                return true
            }
            closePlay()
            return true
        }
        // Other keys return false and are not passed to the superclass here.
        return false
    }

    override fun onResume() {
        super.onResume()
        removeLoading(this)

        Logger.errorDefaultTag("changeWebPlaying: onResume")
        // Play state may have changed while the screen was away, so the page is synced again.
        refreshPlayStatus()
    }


    private fun changeWebPlaying(status: Int) {
        val boundController = getPlayController()
        // Nothing is sent when a controller exists but is not bound; a null controller does not
        // stop the update.
        if (null != boundController && !boundController.isBound) {
            return
        }

        val controller = getPlayController()
        // A controller with no play entity clears the code, so the page gets an empty code.
        if (null != controller && !controller.hasPlayEntity()) {
            mCode = ""
        }

        openAppCallback?.setPlayingInfo(mCode, status)

        // The script is posted to the main looper because the web view must be used from the UI
        // thread. With mCode "abc" and status 1, the call is app_video_play_status('abc','1').
        // From KitKat on, evaluateJavascript returns the result to the log; older versions run it
        // through a javascript: URL.
        Handler(Looper.getMainLooper()).post {
            Logger.errorDefaultTag("status: $status")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:app_video_play_status('${mCode}','$status')", ValueCallback{
                    result -> Logger.errorDefaultTag("app_video_play_status result: $result")
                })
            } else {
                mWebView.loadUrl("javascript:app_video_play_status('${mCode}','$status')");
            }
        }
    }

    /**
     * Delivered on the main thread and ignored when there is no controller. With isToPlay, a
     * non-empty eCode plays that media and an empty one resumes the current one; otherwise
     * playback pauses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PlayEvent) {
        val controller = getPlayController()
        if (null != controller) {
            if (event.isToPlay) {
                if (!TextUtils.isEmpty(event.eCode)) {
                    playMedia(event.eCode!!)
                } else {
                    controller.start()
                }
            } else {
                controller.pause()
            }
        }
    }
}
