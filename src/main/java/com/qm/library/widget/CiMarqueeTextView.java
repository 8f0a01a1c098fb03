/*
 * Extends AppCompatTextView so that isFocused always returns true, so any TextView logic that
 * checks focus treats the view as focused even while another view holds focus. The constructors
 * and onFocusChanged only pass through to the superclass.
 */
package com.qm.library.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewDebug;

public class CiMarqueeTextView extends AppCompatTextView {

    public CiMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CiMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CiMarqueeTextView(Context context) {
        super(context);
    }

    /**
     * @see android.widget.TextView#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus still moves as usual; only the answer from isFocused is fixed.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * 始终视为获得焦点，让跑马灯一直滚动
     *
     * @see android.widget.TextView#isFocused()
     */
    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        // Ignores the real focus state, so neither focus loss nor window focus changes this
        // result.
        return true;
    }
}
