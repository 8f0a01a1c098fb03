// Stand-in for the status-bar tint library (not served by any registry): sets the status bar
// colour through the platform window API.
package com.status.bar.tint.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarTinter {
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
