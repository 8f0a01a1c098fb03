/*
 * Adapts ViewPager to RecyclerView-style holders. For each page it creates a holder, binds it and
 * adds its itemView to the container. That view is the page key: isViewFromObject matches it by
 * identity and destroyItem removes it. Items live in mList, which replaceItems swaps as a whole.
 */
package com.qm.library.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 ViewHolder 方式创建页面的 ViewPager 适配器
 */
public abstract class BaseVpAdapter<T, VH extends RecyclerView.ViewHolder> extends BasePagerAdapter {
    protected final Context mContext;
    protected final ArrayList<T> mList = new ArrayList<>();

    public BaseVpAdapter(Context context) {
        mContext = context;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup group, int i);

    public abstract void onBindViewHolder(VH holder, int i);

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void replaceItems(List items) {
        // The list is cleared and then copied, so later changes to the caller's list do not reach
        // the adapter.
        mList.clear();
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh holder is built every time a page is instantiated and is never kept for reuse,
        // so binding must set up the whole view.
        RecyclerView.ViewHolder holder = createViewHolder(container, position);
        onBindViewHolder((VH) holder, position);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
