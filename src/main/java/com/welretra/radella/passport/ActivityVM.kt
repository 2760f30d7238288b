/*
 * Carries two one-shot events for PassportActivity, which closes itself on finishEvent and returns
 * the AppUser from userEvent as its result.
 */
package com.welretra.radella.passport

import android.app.Application
import com.sytavik.welretra.protocol.model.AppUser
import com.sytavik.welretra.util.SingleLiveEvent
import com.welretra.radella.ui.AndroidCoroutineViewModel

class ActivityVM(app : Application) : AndroidCoroutineViewModel(app) {
    val finishEvent = SingleLiveEvent<Unit>()
    val userEvent = SingleLiveEvent<AppUser>()
}
