/*
 * Builds a cold Observable that, on each subscription, reads the current session uid, loads that
 * user's role JSON from user preferences and parses it with a lazily built Gson. A parsed role is
 * emitted once and the stream completes. Anything else ends in an IllegalStateException.
 */
package com.sytavik.welretra.cache

import android.content.Context
import android.text.TextUtils
import com.sytavik.welretra.protocol.GsonFactory
import com.sytavik.welretra.protocol.model.Role
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class LatestUserSource private constructor(context: Context) {

    private val context = context.applicationContext

    fun observeLatest(): Observable<LatestUser> = Observable.create(ObservableOnSubscribe<LatestUser> { emitter ->
        val activeSession = SessionManager.fromContext(context)
        val uid = activeSession.currentUid
        var data = LatestUserHolder.getEmpty()
        // A uid of Long.MAX_VALUE skips loading, which leaves the shared sentinel in place.
        if (uid != Long.MAX_VALUE) {
            data = loadRole(uid)?.let { LatestUser(it) } ?: LatestUserHolder.getEmpty()
        }
        if (emitter.isDisposed) {
            return@ObservableOnSubscribe
        }
        // This identity check means only the shared sentinel triggers the error, never a freshly
        // built LatestUser.
        if (data === LatestUserHolder.getEmpty()) {
            emitter.onError(IllegalStateException("NO LATEST USER"))
        } else {
            emitter.onNext(data)
            emitter.onComplete()
        }
    })

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private fun loadRole(uid: Long): Role? {
        // Empty or missing JSON gives null, and any parse exception is printed and also gives
        // null.
        try {
            val roleJson = UserPrefs.getStringPref(context, uid, "role", "json")
            return if (TextUtils.isEmpty(roleJson)) null else gson.fromJson(roleJson, Role::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private val gson by lazy { GsonFactory.createGson().create() }

    companion object {

        @JvmStatic
        fun observeLatestUser(ctx: Context) = LatestUserSource(ctx).observeLatest()
    }


}
