// Stand-in for Umeng analytics (a tracking service, not served by any registry): the calls the
// app makes are accepted and dropped; the app's own statistics library records the sessions.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
