/*
 * RecyclerView that wraps every adapter so a shared footer container sits after the list, and adds
 * two optional scroll behaviours. ensureFooter creates the container lazily and reuses it, so
 * footer views added later by showFooterTips or setLoadMoreEnabled land in the container already
 * handed to FooterAdapter. Load-more is guarded by the loadingMore flag: it is set when onLoadMore
 * fires and cleared only by finishLoadMore, so every load must end with that call. A separate
 * scroll listener tracks the total vertical offset and reports it to the current KtScrollListener
 * as a fraction of scrollThreshold.
 */
package com.qm.library.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.qm.library.R;
import com.qm.library.utils.ScreenUtils;

public class KtRecycleView extends RecyclerView {

    private boolean loadMoreEnabled = true;
    private boolean loadingMore = false;
    private boolean hasFooter = false;

    private LoadMoreListener loadMoreListener;
    private LoadMoreScrollListener bottomScrollListener;
    private KtScrollListener ktScrollListener;
    private FrameLayout footerContainer;
    private XListFooter footerView;

    /**
     * Running sum of dy from the scroll listener. It is kept at or above 0 and capped at
     * scrollThreshold while the first item is visible.
     */
    int totalScrollY = 0;
    /**
     * Number of scrolled pixels that maps to a percent of 1.0.
     */
    int scrollThreshold = 255;

    public KtRecycleView(Context context) {
        super(context);
    }

    public KtRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KtRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface KtScrollListener {
        void onKtScrolled(LayoutManager layoutManager, Boolean down, Boolean up, Float percent);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnKtScrollListener(final KtScrollListener listener) {

        // The scroll listener below is added once and calls whichever listener was set last.
        boolean added = this.ktScrollListener != null;
        this.ktScrollListener = listener;
        if (added) {
            return;
        }

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalScrollY = totalScrollY + dy;
                // Scrolling back past the top can push the sum below zero, so it is floored to
                // keep percent from going negative.
                if (totalScrollY < 0) totalScrollY = 0;

                // The cap applies only while item 0 is visible in a LinearLayoutManager. Once that
                // item scrolls away, the sum can grow past the threshold and percent can exceed 1.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
                        && totalScrollY > scrollThreshold) {
                    totalScrollY = scrollThreshold;
                }

                // A total of 100 gives 100 / 255, about 0.39, and a total of 255 gives 1.0.
                float percent = totalScrollY * 1f / scrollThreshold;

                // Moves of 10 px or less either way report neither down nor up.
                boolean scrollDown = dy > 10;
                boolean scrollUp = dy < -10;

                // Calls whichever listener was set last, so that listener must not be null while
                // the list scrolls.
                ktScrollListener.onKtScrolled(recyclerView.getLayoutManager(), scrollDown, scrollUp, percent);
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The container has to exist before wrapping, because that same instance goes to
        // FooterAdapter and is filled later by the footer methods.
        ensureFooter();

        FooterAdapter footerAdapter = new FooterAdapter(adapter, footerContainer);
        // The RecyclerView holds the wrapper, so getAdapter returns the FooterAdapter rather than
        // the adapter passed in.
        super.setAdapter(footerAdapter);
    }

    private void ensureFooter() {
        // Created only once; later calls keep the existing container and its layout params.
        if (footerContainer == null) {
            footerContainer = new FrameLayout(getContext());
            footerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F2F3F5));
            footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterExpanded(boolean expand) {
        ensureFooter();
        if (expand) {
            // Expanded means a fixed 40 dp height. Otherwise the container wraps its content,
            // which gives zero height while it holds no footer view.
            footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(getContext(), 40)));
        } else {
            footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setLoadingState(boolean isLoading) {
        // Does nothing until a footer view exists, and only showFooterTips or
        // setLoadMoreEnabled(true) create one.
        if (footerView != null) {
            if (isLoading) {
                footerView.showLoading();
            } else {
                footerView.showNoMore();
            }
        }
    }

    public void showFooterTips(String text) {
        ensureFooter();
        // The footer is created and attached on first use; later calls only change its text.
        if (footerView == null) {
            footerView = new XListFooter(getContext());
            footerContainer.addView(footerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        footerView.setFooterTips(text);
    }

    public void setBottomColor(int color) {
        // Like setLoadingState, this is ignored until a footer view exists.
        if (footerView != null) {
            footerView.setBottomColor(color);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        ensureFooter();
        loadMoreEnabled = enabled;
        if (loadMoreEnabled) {
            if (footerView == null) {
                footerView = new XListFooter(getContext());
            }
            // A footer removed by an earlier disable is added back.
            if (footerView.getParent() == null) {
                footerContainer.addView(footerView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            // The load-more scroll listener is built only once. When it already exists, it is
            // removed before being added again, so repeated enable calls never register it twice.
            if (bottomScrollListener == null) {
                bottomScrollListener = new LoadMoreScrollListener() {
                    @Override
                    public void onLoadMore(RecyclerView recyclerView) {
                        // loadingMore blocks further calls until finishLoadMore clears it.
                        // loadMoreEnabled is checked again here because the listener stays
                        // attached after load-more is disabled.
                        if (!loadingMore && loadMoreListener != null && loadMoreEnabled) {
                            loadingMore = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                };
            } else {
                removeOnScrollListener(bottomScrollListener);
            }

            addOnScrollListener(bottomScrollListener);
        } else if (footerView != null) {
            footerContainer.removeView(footerView);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void cancelTouch() {
        // A synthetic ACTION_CANCEL with the current time and position 0,0 is dispatched, so the
        // list and its children treat the gesture in progress as cancelled.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        dispatchTouchEvent(cancel);
    }

    public void finishLoadMore() {
        // Must be called when each load ends; until then onLoadMore is never fired again.
        loadingMore = false;
    }
}
