/*
 * Fragment for pagers that inflates its layout once and reuses the same root view when the view is
 * recreated. It defers lazyLoad until the fragment is both visible to the user and has a view.
 * Visibility comes from setUserVisibleHint and readiness from onCreateView, and the hint and
 * onActivityCreated both re-check the condition. onDetach resets loaded, so a reattached fragment
 * loads again.
 */
package com.qm.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {

    public boolean visible;
    public boolean viewCreated;
    public Boolean loaded = false;
    public Activity activity;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root survives onDestroyView, so later calls return the same view and its
        // state instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        onDataReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        loadIfReady();
    }

    /**
     * setUserVisibleHint can arrive before the view exists; the check then fails, and
     * onActivityCreated repeats it later.
     */
    private void loadIfReady() {
        if (visible && viewCreated && !loaded) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // The cached root must leave its old container, because the next onCreateView returns it
        // again and a view cannot be added while it still has a parent.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        loaded = false;
        super.onDetach();
        this.activity = null;
    }

    /**
     * Overrides must call super or set loaded themselves; otherwise each later visible hint runs
     * the load again.
     */
    public void lazyLoad() {
        loaded = true;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view, Bundle savedInstanceState);

    public void onDataReady() {

    }
}
