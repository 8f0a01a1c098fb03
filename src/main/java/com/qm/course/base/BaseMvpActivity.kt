/*
 * Activity base that builds its presenter through getPresent while the instance is constructed and
 * ties it to the lifecycle: registered as an observer in onCreate, told to detach from the view in
 * finish, and unregistered in onDestroy.
 */
package com.qm.course.base

import android.arch.lifecycle.LifecycleObserver
import android.os.Bundle
import com.qm.library.mvp.present.IPresent

abstract class BaseMvpActivity<P : IPresent> : BaseActivity() {
    var mPresent: P = getPresent()

    val presenter: P
        get() = mPresent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must implement LifecycleObserver, or this cast throws.
        mPresent?.let { lifecycle.addObserver(it as LifecycleObserver) }
    }

    override fun finish() {
        super.finish()
        mPresent.detachView(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresent?.let { lifecycle.removeObserver(it as LifecycleObserver) }
    }

    abstract fun getPresent(): P

}
