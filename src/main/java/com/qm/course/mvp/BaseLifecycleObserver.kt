/*
 * Declares a lifecycle observer whose five methods are bound by annotation to the create, resume,
 * pause, stop and destroy events, so an implementer added to a Lifecycle is called as each event
 * occurs.
 */
package com.qm.course.mvp

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

interface BaseLifecycleObserver : LifecycleObserver {

    // lifecycle events are delivered to these methods through annotations
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
