/*
 * Converts API responses into Resource values: code 0 becomes a success with data and message, and
 * any other code becomes an error that carries it.
 */
package com.sytavik.welretra.protocol

import android.content.Context
import com.sytavik.welretra.AppComponent
import com.sytavik.welretra.api.WelretraApi
import com.sytavik.welretra.response.ApiResponse
import com.sytavik.welretra.response.Resource
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst
import java.util.concurrent.CancellationException

suspend fun <T, R : ApiResponse<T>> ObservableSource<R>.awaitResource(default: T? = null): Resource<T> {
    return try {
        val response = this.awaitFirst()
        return response!!.toResource()
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of becoming an error
        // resource.
        throw e
    } catch (e: Exception) {
        // Other failures, including a null or missing first item, yield an error that holds the
        // default.
        Resource.error(e.message, default)
    }
}

fun <T> ApiResponse<T>.toResource(): Resource<T> {
    return if (this.code == 0) Resource.successWithMessage(this.data, this.message)
    else Resource.errorWithCode(this.message, this.code)
}

fun Context.userManagerOf(): WelretraApi {
    return (this.applicationContext as AppComponent).accountApi
}
