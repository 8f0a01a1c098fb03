/*
 * Converts dp to pixels, reads the screen size and status bar height from the context's resources,
 * and reads or sets brightness. Brightness prefers the Activity window's own override over the
 * system setting. All methods are static and keep no state.
 */
package com.qm.library.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸、单位换算与亮度
 */
public class ScreenUtils {

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 5 dip at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 刘海（状态栏）高度，取不到时为0
     */
    public static int getNotchHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 当前窗口亮度（0-255），窗口未设置时取系统亮度
     */
    public static int getBrightness(Context context) {
        if (context instanceof Activity) {
            float value = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // A negative value means the window sets no override, so the system setting is used. A
            // value of 0.5 maps to 127 because the cast truncates.
            if (value >= 0) {
                return (int) (value * 255);
            }
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The input is clamped to 0–255 and then scaled, so 300 becomes 1.0 and −5 becomes 0.0.
        lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
