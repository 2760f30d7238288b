/*
 * Gives a plain ViewModel subclass a coroutine scope backed by a ScopeHolder, and cancels that
 * scope's Job when the model is cleared.
 */
package com.welretra.radella.ui

import android.arch.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class CoroutineViewModel : ViewModel(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = scopeHolder.coroutineContext

    override fun onCleared() {
        super.onCleared()
        try {
            coroutineContext[Job]?.cancel()
        } catch (e: Exception) {
        }
    }

    private val scopeHolder = ScopeHolder()
}
