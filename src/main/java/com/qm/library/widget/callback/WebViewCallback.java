package com.qm.library.widget.callback;

import java.util.Map;

/**
 * 页面用的 KmWebView 回调名字：加请求头、cookie、标题、下载、加载状态；
 * shouldOverrideUrlLoading 为 true 的地址是本站页面，带登录信息
 */
public abstract class WebViewCallback extends com.qm.library.widget.web.WebViewCallback {

    public void addHeader(Map<String, String> header) {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void onReceivedError() {
    }

    public void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    public void handleTitle(String title, String url) {
    }

    public String getCookie() {
        return "";
    }

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public final boolean needsToken(String url) {
        return shouldOverrideUrlLoading(url);
    }

    @Override
    public final void addHeaders(Map<String, String> headers) {
        addHeader(headers);
    }

    @Override
    public final String getToken() {
        return getCookie();
    }

    @Override
    public final void onReceivedTitle(String title, String url) {
        handleTitle(title, url);
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    @Override
    public final void onLoadError() {
        onReceivedError();
    }

    @Override
    public final void onLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }
}
