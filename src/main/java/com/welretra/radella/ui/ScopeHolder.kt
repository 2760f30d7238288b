/*
 * Builds a coroutine context from a SupervisorJob, the main scheduler and an exception handler
 * that reports failures to Crashlytics. Because the job is a supervisor, one failing child does
 * not cancel its siblings.
 */
package com.welretra.radella.ui

import com.crashlytics.android.Crashlytics
import com.sytavik.welretra.link.SchedulerProvider
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class ScopeHolder : CoroutineScope {
    override val coroutineContext: CoroutineContext by lazy {
        job + SchedulerProvider.mainScheduler() + ExceptionReporter(
            CoroutineExceptionHandler
        )
    }

    private val job by lazy { SupervisorJob() }

    /**
     * It is registered under the CoroutineExceptionHandler key, so coroutines in this context
     * route uncaught exceptions here. Cancellations are skipped, and errors from logging are
     * swallowed.
     */
    private class ExceptionReporter(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception !is CancellationException) {
                try {
                    Crashlytics.logException(exception)
                } catch (e: Exception) {
                }
            }
        }
    }
}
