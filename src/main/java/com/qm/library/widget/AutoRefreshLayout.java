/*
 * Pull-to-refresh layout that remembers its refresh listener. Code can then start a refresh that
 * shows the spinner and runs the same callback a swipe would.
 */
package com.qm.library.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新，可由代码触发一次刷新
 */
public class AutoRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener listener;

    public AutoRefreshLayout(Context context) {
        super(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // The listener is kept here because SwipeRefreshLayout calls it only for a user swipe, not
        // for setRefreshing(true).
        this.listener = listener;
    }

    public void autoRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
