/*
 * Cancels a Job only when it is neither completed nor cancelled.
 */
package com.welretra.radella.ui

import kotlinx.coroutines.Job

private val noOpBlock: (UiViewModel, Any?) -> Any? = { _, _ -> null }

fun cancelJob(job: Job) {
    if (job.isCompleted || job.isCancelled) {
        return
    }

    job.cancel()
}
