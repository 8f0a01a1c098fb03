/*
 * Lets a web page drive audio playback. JavaScript calls play and pause on the WebView's bridge
 * thread, and they are reposted to the UI thread as PlayEvents on the default EventBus. Native
 * code reports state through setPlayingInfo, and the page polls that state with getPlayingInfo.
 */
package com.qm.course.widget.callback

import android.app.Activity
import android.webkit.JavascriptInterface
import com.qm.course.event.PlayEvent
import com.qm.library.widget.KmWebView
import org.greenrobot.eventbus.EventBus

/**
 * 文稿页的 JS 桥（页面中的 window.openApp）：页面可播放/暂停课程音频，并读取当前播放状态
 */
class KmOpenAppCallback(private val activity: Activity, private val webView: KmWebView) {
    /**
     * These fields are volatile because the bridge thread reads them while native code writes them
     * from another thread.
     */
    @Volatile
    private var playingCode: String = ""
    @Volatile
    private var playingStatus: Int = 2

    /** 播放某一集，code 为空时继续当前播放 */
    @JavascriptInterface
    fun play(code: String?) {
        post(true, code)
    }

    @JavascriptInterface
    fun pause() {
        post(false, null)
    }

    /** 当前播放的一集和状态（1 播放中，2 暂停），形如 "code,1" */
    @JavascriptInterface
    fun getPlayingInfo(): String = "$playingCode,$playingStatus"

    fun setPlayingInfo(code: String, status: Int) {
        playingCode = code
        playingStatus = status
    }

    private fun post(isPlay: Boolean, code: String?) {
        activity.runOnUiThread {
            EventBus.getDefault().post(PlayEvent(isPlay).apply { eCode = code })
        }
    }
}
