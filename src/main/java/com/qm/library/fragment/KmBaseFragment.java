/*
 * Fragment base that passes getLayout to BaseFragment as the layout id, gives initView an empty
 * default, and tracks the host Activity and a destroyed flag.
 */
package com.qm.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 应用的 Fragment 基类（见 BaseFragment）：布局由 getLayout() 给出
 */
public abstract class KmBaseFragment extends BaseFragment {
    protected Activity mActivity;
    protected boolean mIsDestroyed;

    public abstract int getLayout();

    @Override
    public int getLayoutId() {
        return getLayout();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for a non-Activity context. The flag is cleared so
        // that a re-attached fragment counts as live again.
        mActivity = (Activity) context;
        mIsDestroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
    }
}
