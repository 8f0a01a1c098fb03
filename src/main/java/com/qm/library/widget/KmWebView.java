/*
 * WebView subclass that loads pages with an auth token, sent as extra headers and as a cookie,
 * whenever the WebViewCallback says the URL needs it. It reports page, title, progress, download
 * and error events back to that callback. WebClient handles every link click: http(s) links stay
 * in this view with the same header and cookie handling, and other schemes go to a matching app.
 * ChromeClient records each received title and URL on two parallel stacks, drives a thin
 * horizontal progress bar and hosts full-screen video in the activity's decor view. goBack pops
 * those stacks to restore the previous title, and onResume reloads the last http(s) URL after
 * setNeedReload(true).
 */
package com.qm.library.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qm.library.R;
import com.qm.library.utils.AppUtils;
import com.qm.library.utils.ScreenUtils;
import com.qm.library.utils.log.Logger;
import com.qm.library.widget.web.WebViewCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class KmWebView extends WebView {

    public static final String URL_KEY = "web_url";

    private Context context;
    private WebViewCallback callback;
    private View customView;
    private WebSettings settings;
    private ProgressBar progressBar;

    private String userAgent = "";
    /**
     * Holds the last http(s) URL that was loaded or reported with a title; onResume reloads it.
     */
    private String currentUrl = "";
    private boolean destroyed = false;
    private boolean progressEnabled = true;
    /**
     * Set by callers through setNeedReload, then read and cleared in onResume.
     */
    private boolean needReload = false;

    /**
     * addJsInterface exposes objects to page scripts under this name, for example as
     * window.openApp in JavaScript.
     */
    protected String jsInterfaceName = "openApp";
    /**
     * The two stacks run in parallel. ChromeClient pushes one title and one URL per title event,
     * and popHistory pops one of each, so their entries stay aligned only while both are changed
     * together.
     */
    protected Stack<String> titleStack = new Stack<>();
    protected Stack<String> urlStack = new Stack<>();

    private ChromeClient chromeClient;

    private ScrollListener scrollListener;

    /**
     * Receives a direction flag on every vertical scroll change; onScrollChanged shows how the
     * flag is chosen.
     */
    public interface ScrollListener {
        void onScrollDirectionChanged(boolean toUp);
    }

    /**
     * Every constructor runs initView, so a view built from code and one built from XML are
     * configured the same way.
     */
    public KmWebView(Context context) {
        super(context);
        initView(context);
    }

    public KmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KmWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KmWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public KmWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initView(context);
    }

    public void setCallBack(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Hides the bar now and stops onProgressChanged from showing it for later loads; no method in
     * this class sets progressEnabled back to true.
     */
    public void hideProgress() {
        progressBar.setVisibility(GONE);
        progressEnabled = false;
    }

    /**
     * 初始化方法
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {
        this.context = context;

        // A horizontal bar 2 dp high is pinned at the top-left as a child view. Its max of 1000
        // lets onProgressChanged map the 0 to 100 page progress by multiplying by 10.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = ScreenUtils.dipToPx(context.getApplicationContext(), 2);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        Drawable drawable = getResources().getDrawable(R.drawable.ys_comm_player_seekbar_bg);
        progressBar.setProgressDrawable(drawable);
        progressBar.setMax(1000);
        addView(progressBar);

        chromeClient = new ChromeClient();
        settings = getSettings();
        // The user agent is the default string followed directly by a suffix with the app's
        // version code, version name and channel, joined by hyphens.
        userAgent = settings.getUserAgentString() + "WebSetting/QmCourse-"
                + AppUtils.getVersionCode(context) + "-"
                + AppUtils.getVersionName(context) + "-"
                + AppUtils.getChannel(context);
        settings.setUserAgentString(userAgent);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http subresources on https pages are blocked; older versions keep
            // the platform default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setWebChromeClient(chromeClient);
        setWebViewClient(new WebClient());
        // DownloadHandler does not download anything itself; it only forwards each download to the
        // callback.
        setDownloadListener(new DownloadHandler());

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when the application flags mark the
            // build as debuggable.
            KmWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object object) {
        // Every object goes under the same jsInterfaceName, and as with addJavascriptInterface the
        // binding is seen by pages loaded after this call.
        this.addJavascriptInterface(object, jsInterfaceName);
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    @Override
    public void loadUrl(String url) {
        Logger.errorDefaultTag("loadUrl: " + url);

        // Null or empty URLs are ignored before any header or cookie work is done.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Headers are gathered only when the callback says this URL needs the token; without a
        // callback the page loads with no extra headers.
        LinkedHashMap<String, String> extraHeaders = new LinkedHashMap<>();
        if (callback != null && callback.needsToken(url)) {
            callback.addHeaders(extraHeaders);
        }

        // The cookie is written before the load starts, so the first request already carries it.
        syncCookie(url);
        // The header overload is used only when the callback added an entry; an empty map falls
        // back to the plain load.
        if (extraHeaders.size() > 0) {
            super.loadUrl(url, extraHeaders);
        } else {
            super.loadUrl(url);
        }

        // Only http(s) URLs replace currentUrl, so loading a javascript: or data URL does not
        // change what onResume reloads.
        if (isHttpUrl(url)) {
            currentUrl = url;
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // Here the callback writes its headers straight into the caller's map. Unlike the
        // one-argument overload, this one leaves currentUrl unchanged.
        if (callback != null && callback.needsToken(url)) {
            callback.addHeaders(headers);
        }

        syncCookie(url);
        super.loadUrl(url, headers);
    }

    private void syncCookie(String url) {
        // Returns here only when a callback exists and says no token is needed. Without a callback
        // the token stays empty, and the empty check below returns instead.
        if (callback != null && !callback.needsToken(url)) {
            return;
        }

        String token = "";
        if (callback != null) {
            token = callback.getToken();
        }
        Logger.errorDefaultTag("syncCookie token empty: " + TextUtils.isEmpty(token));
        if (TextUtils.isEmpty(token)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // If the stored cookies for this URL already contain the token text, the cookie is not
        // written again.
        String oldCookies = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(oldCookies) && oldCookies.contains(token)) {
            return;
        }
        // The token string is passed unchanged as the full cookie text for this URL.
        cookieManager.setCookie(url, token);
        // Before Lollipop the cookie store is flushed through CookieSyncManager; later versions
        // skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // The stacks are popped after the native back step, so the callback receives the title of
        // the page being returned to.
        popHistory();
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending reload sends currentUrl back through loadUrl, so the token headers and cookie
        // are applied again. If no http(s) URL was ever recorded, currentUrl is empty and loadUrl
        // returns at once. Either way the flag is then cleared.
        if (isNeedReload()) {
            Logger.errorDefaultTag("reload:" + currentUrl);
            loadUrl(currentUrl);
            setNeedReload(false);
        }
    }

    public void popHistory() {
        try {
            // Pops the current page's entry and reports the entry now on top. With a single entry,
            // peek on the emptied stack throws EmptyStackException, which the catch absorbs, so
            // neither the callback nor currentUrl changes.
            if (!titleStack.isEmpty() && !urlStack.isEmpty()) {
                titleStack.pop();
                urlStack.pop();

                if (callback != null) {
                    callback.onReceivedTitle(titleStack.peek(), urlStack.peek());
                }
                currentUrl = urlStack.peek();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returns false after closing an open full-screen view and true when there was none, so
        // the caller can tell whether the back key was used here.
        if (customView != null && chromeClient != null) {
            chromeClient.onHideCustomView();
            return false;
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            Logger.errorDefaultTag("ScrollUp ;oldt " + oldt + " t:" + t);
            // The direction comes from the change in vertical offset. Going from oldt 300 to t 280
            // gives 20 > 0 and reports false, going from 280 to 300 reports true, and an unchanged
            // offset also reports true. The listener is called on every change, not only when the
            // direction flips.
            if (oldt - t > 0) {
                scrollListener.onScrollDirectionChanged(false);
            } else {
                scrollListener.onScrollDirectionChanged(true);
            }
        }
    }

    /**
     * The notify methods only forward to the callback and do nothing when none is set.
     */
    public void notifyTitle(String title) {
        if (callback != null) {
            this.callback.onTitle(title);
        }
    }

    public void notifyDownload(String url, String contentDisposition, String mimetype, String userAgent) {
        if (callback != null) {
            this.callback.onDownload(url, contentDisposition, mimetype, userAgent);
        }
    }

    public void notifyLoading(boolean loading) {
        if (callback != null) {
            this.callback.onLoading(loading);
        }
    }

    class ChromeClient extends WebChromeClient {

        /**
         * Holds the container added over the activity's decor view during full-screen video;
         * onHideCustomView clears it together with customView and customViewCallback.
         */
        private FrameLayout fullscreenContainer;
        private FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        private CustomViewCallback customViewCallback = null;
        private Activity activity;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The callback gets the raw title first, and then the stacks and currentUrl record it,
            // so every title event adds one entry to each stack.
            if (KmWebView.this.callback != null) {
                KmWebView.this.callback.onReceivedTitle(title, view.getUrl());
            }

            KmWebView.this.titleStack.push(title);
            KmWebView.this.urlStack.push(view.getUrl());
            KmWebView.this.currentUrl = view.getUrl();

            // A title containing either of the two error-page phrases is reported as a load error;
            // any other title, including null, counts as success.
            if (title != null && (title.contains("找不到网页") || title.contains("网页无法打开"))) {
                if (KmWebView.this.callback != null) {
                    KmWebView.this.callback.onLoadError();
                }
            } else {
                if (KmWebView.this.callback != null) {
                    KmWebView.this.callback.onLoadSuccess();
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The raw progress reaches the callback before the bar is updated, whether or not the
            // bar is enabled.
            if (KmWebView.this.callback != null) {
                KmWebView.this.callback.onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
            if (progressEnabled) {
                // The bar hides from 90 on and is scaled to its max of 1000: 45 sets 450 and shows
                // the bar, while 95 sets 950 and leaves it hidden.
                if (newProgress >= 90) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress * 10);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        private void showCustomView(View view, CustomViewCallback callback) {
            try {
                // The context must be an Activity so the video can be put on its window. Any other
                // context throws ClassCastException, which the catch swallows, and no full-screen
                // view appears.
                activity = (Activity) getContext();
                // Only FrameLayout views are shown; other view types are ignored and their
                // callback is never called.
                if (view instanceof FrameLayout) {
                    // While a full-screen view is already up, a new request is refused at once by
                    // telling its callback the view is hidden.
                    if (customView != null) {
                        callback.onCustomViewHidden();
                        customViewCallback = null;
                        return;
                    }

                    FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                    // The video sits in a black container that fills the decor view. customView is
                    // set only after both views are attached, so handleBackKey and
                    // onHideCustomView see it only once it is on screen.
                    fullscreenContainer = new FullscreenContainer(KmWebView.this.getContext());
                    fullscreenContainer.addView(view, fullscreenParams);
                    decor.addView(fullscreenContainer, fullscreenParams);
                    customView = view;
                    customViewCallback = callback;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            // Without an active custom view this returns at once, so repeated hide calls from the
            // back key or from the page do nothing.
            if (customView == null) {
                return;
            }

            try {
                activity = (Activity) getContext();
                FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                // State is cleared and the page's callback told only after the container is
                // removed. If either reference is null, nothing is reset.
                if (decor != null && fullscreenContainer != null) {
                    decor.removeView(fullscreenContainer);
                    fullscreenContainer = null;
                    customView = null;
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                    }
                    customViewCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            super.getVideoLoadingProgressView();
            // A new spinner is returned on each call as the view shown while video loads; the
            // superclass result is discarded.
            return new ProgressBar(getContext());
        }
    }

    class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch so gestures on the black area never reach the page underneath.
            return true;
        }
    }

    class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            try {
                if (KmWebView.this.callback != null) {
                    // The callback receives every download event with all its details and decides
                    // what to do with it.
                    KmWebView.this.callback.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.errorDefaultTag("shouldOverrideUrlLoading :" + url);

            if (KmWebView.this.callback != null) {
                // The callback hears about every link, together with the current canGoBack value,
                // before any routing decision is made.
                KmWebView.this.callback.onOverrideUrlLoading(KmWebView.this.canGoBack(), url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A scheme other than http(s) opens in an outside app when one resolves the intent.
            // Otherwise it falls through to the final return true, so the WebView never tries to
            // load it.
            if (isNotHttpUrl(url)) {
                if (canHandleIntent(context.getApplicationContext(), intent)) {
                    try {
                        getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (isHttpUrl(url)) {
                // http(s) links are loaded again in this view with the same header and cookie
                // steps as loadUrl, so pages that need the token keep getting it during in-page
                // navigation.
                LinkedHashMap<String, String> extraHeaders = new LinkedHashMap<>();
                if (callback != null && callback.needsToken(url)) {
                    callback.addHeaders(extraHeaders);
                }

                syncCookie(url);
                if (extraHeaders.size() > 0) {
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
            // Every path returns true, so the WebView's default loading never handles a navigation
            // itself.
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (KmWebView.this.callback != null) {
                KmWebView.this.callback.onPageFinished(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (KmWebView.this.callback != null) {
                KmWebView.this.callback.onPageStarted();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (KmWebView.this.callback != null) {
                // Errors reported through this overload go to onLoadError.
                KmWebView.this.callback.onLoadError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) return false;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    public static boolean isNotHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    /**
     * 是否可以处理指定的intent
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 queries every activity matching the intent, and an empty result means no app
            // can open it. A null context or package manager gives false through the caught
            // NullPointerException.
            return !packageManager.queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException npe) {
            return false;
        }
    }
}
