/*
 * Gives an AndroidViewModel subclass a coroutine scope backed by a ScopeHolder, and cancels that
 * scope's Job when the model is cleared, so coroutines launched in it stop.
 */
package com.welretra.radella.ui

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class AndroidCoroutineViewModel(app: Application) : AndroidViewModel(app), CoroutineScope {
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
