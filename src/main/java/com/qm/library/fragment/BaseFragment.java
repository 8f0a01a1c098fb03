/*
 * Template base fragment in which subclasses supply a layout id and initView. The lifecycle
 * inflates the layout, then calls initView followed by initData once the view exists. The host
 * activity is kept in a public field, and a detached flag is updated on attach and detach.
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

public abstract class BaseFragment extends Fragment {

    public Activity activity;

    protected boolean detached;

    public abstract void initView(View view, Bundle savedInstanceState);

    public abstract int getLayoutId();

    public void onDataReady() {

    }

    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only positive ids are inflated; 0 means the subclass supplies no layout.
        if (getLayoutId() > 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A layout id of 0 or less leaves the fragment without a view.
        if (getView() != null) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host; any other context throws ClassCastException
        // on attach.
        this.activity = (FragmentActivity) context;
        detached = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }

    protected View findView(int id) {
        // Valid only while the view exists, between onCreateView and onDestroyView; otherwise
        // getView is null and this throws NullPointerException.
        return getView().findViewById(id);
    }
}
