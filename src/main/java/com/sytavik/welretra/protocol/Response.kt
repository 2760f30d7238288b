package com.sytavik.welretra.protocol

import android.content.Context
import com.sytavik.welretra.IApplication
import com.sytavik.welretra.api.WelretraApi
import com.sytavik.welretra.response.ApiResponse
import com.sytavik.welretra.response.Resource
import io.b.r
import kotlinx.coroutines.d.a
import java.util.concurrent.CancellationException

suspend fun <T, R : ApiResponse<T>> r<R>.awaitResource(default: T? = null): Resource<T> {
    return try {
        val response = this.a()
        // A null result throws here and becomes an error resource carrying default.
        return response!!.toResource()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Resource.error(e.message, default)
    }
}

fun <T> ApiResponse<T>.toResource(): Resource<T> {
    // Code 0 means success; any other code becomes an error keeping that code.
    return if (this.code == 0) Resource.success(this.data, this.message)
    else Resource.errorWithCode(this.message, this.code)
}

fun Context.userManagerOf(): WelretraApi {
    // Throws ClassCastException if the application is not an IApplication.
    return (this.applicationContext as IApplication).accountApi
}
