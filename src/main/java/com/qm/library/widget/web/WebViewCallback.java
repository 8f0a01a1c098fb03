package com.qm.library.widget.web;

import java.util.Map;

/**
 * KmWebView 的回调：登录信息、标题、下载、加载状态。
 * 页面可按 KmWebView 调用的名字实现，也可按右侧的名字实现（addHeader、getCookie、handleTitle、
 * handleDownload、onReceivedError、showLoading/hideLoading、shouldOverrideUrlLoading），
 * 前者默认转给后者。
 */
public abstract class WebViewCallback {

    /** 该地址是否要带登录信息（请求头、cookie）：本站页面 */
    public boolean needsToken(String url) {
        return shouldOverrideUrlLoading(url);
    }

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public void addHeaders(Map<String, String> headers) {
        addHeader(headers);
    }

    public void addHeader(Map<String, String> header) {
    }

    /** 写入 cookie 的登录信息 */
    public String getToken() {
        return getCookie();
    }

    public String getCookie() {
        return "";
    }

    public void onReceivedTitle(String title, String url) {
        handleTitle(title, url);
    }

    public void handleTitle(String title, String url) {
    }

    public void onTitle(String title) {
    }

    public void onDownload(String url, String contentDisposition, String mimetype, String userAgent) {
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    public void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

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
        onReceivedError();
    }

    public void onReceivedError() {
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
