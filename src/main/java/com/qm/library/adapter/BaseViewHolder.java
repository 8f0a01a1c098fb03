/*
 * RecyclerView holder base whose bindData does nothing by default, so subclasses override it to
 * fill itemView from data.
 */
package com.qm.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(T data, int position) {
    }
}
