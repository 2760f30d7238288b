/*
 * Holds a Job that is cancelled through cancelJob when an observed lifecycle reaches ON_DESTROY.
 */
package com.welretra.radella.ui

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Job

class LifecycleJob : LifecycleObserver {
    private val job: Job = Job()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelJob(job)
    }
}
