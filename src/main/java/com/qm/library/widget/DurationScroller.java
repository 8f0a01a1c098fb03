/*
 * Scroller that replaces every requested scroll duration with its own value, so every scroll it
 * starts runs for the same time. That value is 1500 ms unless setDuration changes it.
 */
package com.qm.library.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义Scroller，使用固定的滚动持续时间
 */

public class DurationScroller extends Scroller {

    //滚动持续时间
    private int duration = 1500;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored and the field's value is used instead.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * The new value applies only to scrolls started after this call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

}
