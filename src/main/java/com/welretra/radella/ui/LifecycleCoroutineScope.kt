/*
 * Acts as a coroutine scope tied to a lifecycle. Once it is registered as an observer, its
 * ON_DESTROY callback cancels the lazily created Job that forms its whole context.
 */
package com.welretra.radella.ui

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class LifecycleCoroutineScope : LifecycleObserver, CoroutineScope {
    override val coroutineContext: CoroutineContext by lazy {
        job
    }

    private val job by lazy { Job() }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelJob(job)
    }
}
