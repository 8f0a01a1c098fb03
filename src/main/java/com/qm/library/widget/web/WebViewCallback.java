/*
 * Base class whose methods all have empty or neutral defaults, so subclasses override only the
 * events they need. By default no token is sent: needsToken returns false and getToken returns an
 * empty string.
 */
package com.qm.library.widget.web;

import java.util.Map;

/**
 * KmWebView 的回调：登录信息、标题、下载、加载状态。
 */
public abstract class WebViewCallback {

    /** 该地址是否要带登录信息（请求头、cookie）：本站页面 */
    public boolean needsToken(String url) {
        return false;
    }

    public void addHeaders(Map<String, String> headers) {
    }

    /** 写入 cookie 的登录信息 */
    public String getToken() {
        return "";
    }

    public void onReceivedTitle(String title, String url) {
    }

    public void onTitle(String title) {
    }

    public void onDownload(String url, String contentDisposition, String mimetype, String userAgent) {
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    /**
     * Splits one loading flag into showLoading and hideLoading, so a subclass can override either
     * this method or the pair.
     */
    public void onLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void onLoadError() {
    }

    public void onLoadSuccess() {
    }

    public void onProgressChanged(int progress) {
    }

    public void onOverrideUrlLoading(boolean canGoBack, String url) {
    }

    public void onPageFinished(String url) {
    }

    public void onPageStarted() {
    }
}
