/*
 * Calls onLoadMore when a downward scroll leaves the last item visible. Only LinearLayoutManager
 * and its subclasses are checked.
 */
package com.qm.library.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑到列表底部时回调加载更多
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onLoadMore(RecyclerView recyclerView);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (dy > 0 && manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            // With 21 items, a last visible index of 20 is ≥ 20 and triggers. Every further
            // downward scroll event at the bottom calls onLoadMore again, so the caller must guard
            // against repeats.
            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                onLoadMore(recyclerView);
            }
        }
    }
}
