/*
 * Fragment base that builds its presenter through getPresent when the instance is constructed and
 * keeps it subscribed to the fragment lifecycle from onCreate until onDetach. The layout id 0 and
 * the empty initView are defaults for subclasses to override.
 */
package com.qm.course.base

import android.arch.lifecycle.LifecycleObserver
import android.os.Bundle
import android.view.View
import com.qm.library.fragment.KmBaseFragment
import com.qm.library.mvp.present.IPresent

/**
 * @Description: 基础Fragment
 */
abstract class BaseMvpFragment<P : IPresent> : KmBaseFragment() {

    val mPresent = getPresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must implement LifecycleObserver, otherwise this cast throws.
        mPresent?.let { lifecycle.addObserver(mPresent as LifecycleObserver) }
    }

    override fun initView(view: View?,savedInstanceState: Bundle?) {

    }

    override fun getLayout(): Int {
        return 0
    }


    override fun onDetach() {
        super.onDetach()
        lifecycle.removeObserver(mPresent as LifecycleObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun getPresent(): P

}
