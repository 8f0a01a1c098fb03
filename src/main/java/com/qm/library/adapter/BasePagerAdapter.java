/*
 * Adds to PagerAdapter a raw-typed hook for swapping the whole data list; subclasses decide how
 * the items are stored.
 */
package com.qm.library.adapter;

import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * ViewPager 的适配器，数据可整体替换
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    @SuppressWarnings("rawtypes")
    public abstract void replaceItems(List items);
}
