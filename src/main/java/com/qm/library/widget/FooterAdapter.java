/*
 * Wraps another RecyclerView adapter and appends one footer row after its items. For every other
 * position it takes types, ids, holders and bindings from the inner adapter. Inner change
 * notifications are forwarded with the same positions, which stay valid because the footer always
 * comes last. One FrameLayout instance serves as the footer for every footer holder.
 */
package com.qm.library.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在内部适配器的条目后加一个底部条目
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // This view type is reserved for the footer, so the inner adapter must not return it.
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private final RecyclerView.Adapter inner;
    private final FrameLayout footer;

    public FooterAdapter(final RecyclerView.Adapter inner, FrameLayout footer) {
        this.inner = inner;
        this.footer = footer;
        setHasStableIds(inner.hasStableIds());
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    // With 5 inner items, positions 0–4 are inner and 5 is the footer. With no items, position 0
    // is the footer.
    private boolean isFooter(int position) {
        return position == inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer's id is Long.MIN_VALUE, so stable inner ids must avoid it.
        return isFooter(position) ? Long.MIN_VALUE : inner.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The single footer view may still sit in an earlier parent, and a view can have only
            // one parent, so it is detached first.
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is never bound; it shows whatever the caller set on the view.
        if (!isFooter(position)) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + 1;
    }
}
