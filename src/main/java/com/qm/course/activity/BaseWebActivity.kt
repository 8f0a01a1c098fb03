/*
 * Shows the page named by the params_web_url extra in a KmWebView, copying each received page
 * title into the title bar. Back walks the web history before it closes the screen. A load error
 * shows the error view, and its retry hides the view and reloads the same url.
 */
package com.qm.course.activity

import android.os.Bundle
import android.view.View
import com.qm.course.R
import com.qm.course.base.BaseActivity
import com.qm.course.widget.QmTitleBar
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.KmWebView
import com.qm.library.widget.web.WebViewCallback

/**
 * 网页：打开 params_web_url，标题跟随网页
 */
class BaseWebActivity : BaseActivity() {
    /**
     * Empty when the extra is missing; retry and getUrl both use the value read in onCreate.
     */
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_base_webview)
        url = intent.getStringExtra("params_web_url") ?: ""
        val titleBar = findViewById<QmTitleBar>(R.id.webTitleBar)
        val webView = findViewById<KmWebView>(R.id.mWebView)
        val errorView = findViewById<CommErrorView>(R.id.mWebErrorView)
        titleBar.setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                // Back first steps through pages opened inside the view, and the activity finishes
                // only once no history is left.
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        errorView.setOnRetryListener(object : CommErrorView.OnRetryListener {
            override fun onRetry() {
                errorView.hideError()
                webView.loadUrl(url)
            }
        })
        webView.setCallBack(object : WebViewCallback() {
            override fun onReceivedTitle(title: String?, url: String?) {
                titleBar.setTitle(title ?: "")
            }

            override fun onLoadError() {
                errorView.showError(1)
            }
        })
        findViewById<View>(R.id.webFreeTipsLay).visibility = View.GONE
        webView.loadUrl(url)
    }

    fun getUrl(): String = url
}
