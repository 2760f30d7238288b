/*
 * Resumes a suspended coroutine on the first lifecycle change whose resulting state equals the
 * target state, after unregistering itself through the shared reference and passing that state to
 * the callback.
 */
package com.welretra.radella.ui.base

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * 监听目标状态的生命周期组件监听器
 */
internal class LifecycleStateObserver(
    private val observer: Ref.ObjectRef<GenericLifecycleObserver?>,
    private val continuation: CancellableContinuation<Unit>,
    private val targetState: Lifecycle.State,
    private val callback: (state: Lifecycle.State) -> Unit
) : GenericLifecycleObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The owner's current state is compared, not the event, so any event that leads into the
        // target state matches.
        if (source.lifecycle.currentState == targetState) {
            source.lifecycle.removeObserver(observer.element!!)
            callback(source.lifecycle.currentState)
            continuation.resume(Unit)
        }
    }
}
