/*
 * Resumes a suspended coroutine once the observed lifecycle emits exactly the target event, after
 * removing itself through the shared reference and reporting the event to the callback. The
 * reference must already hold this observer when the event arrives.
 */
package com.welretra.radella.ui.base

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * 监听特定事件的生命周期监听器
 */
internal class LifecycleEventObserver(
    private val observer: Ref.ObjectRef<GenericLifecycleObserver?>,
    private val continuation: CancellableContinuation<Unit>,
    private val targetEvent: Lifecycle.Event,
    private val callback: (event:Lifecycle.Event) -> Unit
) : GenericLifecycleObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (targetEvent == event) {
            // Removing the observer before resuming stops later events from resuming the same
            // continuation again.
            source.lifecycle.removeObserver(observer.element!!)
            callback(targetEvent)
            continuation.resume(Unit)
        }
    }
}
