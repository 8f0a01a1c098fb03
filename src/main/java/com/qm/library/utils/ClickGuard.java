/*
 * Drops repeated clicks. A single static timestamp, shared by all callers, marks the last accepted
 * click, and a call under 500 ms later returns false.
 */
package com.qm.library.utils;

/**
 * @description: 避免快速的重复点击
 */

public class ClickGuard {
    private static long lastClickTime;

    /**
     * 防止点击事件过快
     */
    public static boolean isNotRapidClick() {
        long currentTime = System.currentTimeMillis();
        long interval = 500;
        // Rejected clicks don't move the timestamp, so clicks at 0, 400 and 600 ms accept the ones
        // at 0 and 600.
        if (currentTime - lastClickTime < interval
                && currentTime - lastClickTime >= 0) {
            return false;
        }

        lastClickTime = currentTime;
        return true;
    }

}
