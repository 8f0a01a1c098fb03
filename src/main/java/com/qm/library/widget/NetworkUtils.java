/*
 * Asks ConnectivityManager for the active network to tell whether it is connected and whether it
 * is mobile. A missing service or no active network gives false for both.
 */
package com.qm.library.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean checkNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前是否走移动网络
     */
    public static boolean isMobileData(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the type is checked, so a mobile network that is not yet connected still counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
