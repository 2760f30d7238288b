/*
 * Queues analytics records in a local database and uploads them in batches while the app is in the
 * foreground. `init` registers the object as a process lifecycle observer. On ON_START a ticker
 * fires after 10 seconds and then every 60 seconds, and each tick calls `upload`. On ON_STOP the
 * ticker is cancelled. `add` stores records at any time, and `init` must run first because `ctx`
 * backs `dao`.
 */
package com.sytavik.welretra.analytics

import android.app.Application
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.Context
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sytavik.welretra.AppComponent
import com.sytavik.welretra.api.AnalyticsApi
import com.sytavik.welretra.api.CacheRegistry
import com.sytavik.welretra.db.AnalyticsEntity
import com.sytavik.welretra.db.toDomain
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.awaitResource
import com.sytavik.welretra.response.Status
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AppAnalytics : GenericLifecycleObserver, CoroutineScope {
    lateinit var ctx: Context

    private var ticker: ReceiveChannel<Unit>? = null

    private val job by lazy(JobProvider)
    internal val gson by lazy(GsonProvider)
    /**
     * Coroutines launched here run on the io scheduler under a SupervisorJob, and uncaught
     * failures go to `ExceptionReporter`.
     */
    override val coroutineContext: CoroutineContext by lazy {
        job + SchedulerProvider.ioScheduler() + ExceptionReporter()
    }
    // Single-slot channel used as a lock so that only one upload runs at a time
    private val token by lazy(ChannelProvider)

    override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event?) {
        when (event) {
            Lifecycle.Event.ON_START -> onForeground()
            Lifecycle.Event.ON_STOP -> stopTicker()
            else -> {
            }
        }
    }

    private fun onForeground() {
        // A new ticker is made only if none exists or the previous one was cancelled, so repeated
        // ON_START events without ON_STOP never start a second upload loop.
        if (ticker == null || ticker!!.isClosedForReceive) {
            val ticker = ticker(
                TimeUnit.SECONDS.toMillis(60),
                TimeUnit.SECONDS.toMillis(10)
            )
            this.ticker = ticker
            launch {
                for (TICKER in ticker) {
                    upload()
                }
            }
        }
    }

    private fun stopTicker() {
        ticker?.cancel()
    }

    fun init(ctx: Application) {
        this.ctx = ctx.applicationContext
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
    }

    fun add(data: AnalyticsEntity) {
        // On the main thread the database insert is moved to this scope's io context; on any other
        // thread it runs synchronously on the caller's thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launch {
                insertEntity(data)
            }
        } else {
            insertEntity(data)
        }
    }

    private fun insertEntity(entity: AnalyticsEntity) {
        try {
            dao.addEntity(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The channel holds one element, so `send` suspends while another block holds the slot. The
     * slot is freed by `receive` after the block ends, including when the block throws an
     * Exception.
     */
    private fun withToken(block: suspend () -> Unit) {
        launch {
            token.send(Unit)
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            token.receive()
        }
    }

    private fun upload() = withToken {
        // Each upload sends at most 50 stored records.
        val data = dao.getEntityList(50)
        if (data.isEmpty()) {
            return@withToken
        }
        val result = (CacheRegistry.getTertiaryStore().service as AnalyticsApi)
            .uploadAnalytics(data.map { it.toDomain() })
            .awaitResource()
        // Records are deleted only after a SUCCESS status; otherwise they stay stored and are sent
        // again on a later tick.
        if (result.status === Status.SUCCESS) {
            dao.deleteEntityList(data)
        }
    }

    /**
     * The DAO is looked up on every access through the application context, which must implement
     * AppComponent.
     */
    private val dao
        get() = (ctx as AppComponent).database.commonDb.analyticsDao()

    /**
     * Cancellation is ignored. Any other uncaught coroutine failure is logged to Crashlytics, and
     * errors raised by the logging itself are swallowed.
     */
    private class ExceptionReporter : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception is CancellationException) {
                return
            }
            try {
                Crashlytics.logException(exception)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope or its other
     * coroutines.
     */
    private object JobProvider : () -> Job {
        override fun invoke(): Job = SupervisorJob()
    }

    private object GsonProvider : () -> Gson {
        override fun invoke(): Gson = GsonBuilder().create()
    }

    private object ChannelProvider : () -> Channel<Unit> {
        override fun invoke(): Channel<Unit> = Channel(1)
    }

    companion object Factory {
        /**
         * Returns the shared instance held by the application component, not a new one.
         */
        fun get(ctx: Context): AppAnalytics {
            return (ctx.applicationContext as AppComponent).analytics
        }
    }
}
