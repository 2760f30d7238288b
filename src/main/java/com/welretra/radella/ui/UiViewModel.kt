/*
 * Gives an AndroidViewModel a coroutine scope on the main scheduler and a store of MutableLiveData
 * keyed by id. Work started through launchJob runs in that scope, and onCleared cancels the shared
 * Job, which ends it.
 */
package com.welretra.radella.ui

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.sytavik.welretra.link.SchedulerProvider
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UiViewModel(app: Application) : AndroidViewModel(app), CoroutineScope {
    private val job by lazy { Job() }
    override val coroutineContext: CoroutineContext by lazy {
        job + SchedulerProvider.mainScheduler()
    }

    private val lock = Any()
    private val liveDataMap by lazy { mutableMapOf<Int, MutableLiveData<Any>>() }

    fun launchJob(block: suspend UiViewModel.() -> Unit): Job = launch {
        try {
            // coroutineScope makes block wait for its children, so their failures surface here;
            // cancellation is caught and dropped.
            coroutineScope { block() }
        } catch (e: CancellationException) {
            // Cancellation is expected when the model is cleared.
        } catch (e: Exception) {
            throw e
        }
    }

    fun getLiveData(id: Int): MutableLiveData<Any> {
        // This is a double-checked lookup. A hit returns at once; on a miss the map is checked
        // again under the lock, so two callers asking for id 3 together get one instance.
        var value = synchronized(lock) { liveDataMap[id] }

        if (value != null) return value

        synchronized(lock) {
            value = liveDataMap[id]
            if (value == null) {
                value = MutableLiveData()
                liveDataMap[id] = value!!
            }
        }

        return value!!
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
