/*
 * Builds the share link for a post or a special topic. The base URL comes from the config that
 * ConfigRepository loads; ShareUrlMapper checks it, and query parameters for the app id, the item
 * id, the type (topics only) and the language are added to it. create picks the parameter name
 * from the data's type, and the result is an Observable that emits the Uri.
 */
package com.welretra.radella.share

import android.content.Context
import android.net.Uri
import com.sytavik.welretra.cache.ConfigRepository
import com.sytavik.welretra.protocol.model.AppConfig
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.response.ApiResponse
import com.sytavik.welretra.util.ArabicUtils
import com.silkroadpk.meelan.R
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ShareUrlBuilder private constructor(context: Context, private val paramName: String, private val paramValue: String) {
    private val appContext: Context = context.applicationContext
    private fun loadConfig(): Observable<ApiResponse<AppConfig.Config>> {
        return ConfigRepository.getInstance(appContext).scaledConfig
    }

    private fun loadBaseUrl(): Observable<String> {
        // Loading the config and mapping it run on the RxJava io scheduler.
        return loadConfig()
                .map(ShareUrlMapper).subscribeOn(Schedulers.io())
    }

    private object ShareUrlMapper : Function<ApiResponse<AppConfig.Config>, String> {
        override fun apply(t: ApiResponse<AppConfig.Config>): String {
            // The base URL is used only when code is 0 and shareurl is non-empty; anything else
            // becomes an error in the Observable.
            if (t.code == 0 && !t.data.shareurl.isNullOrEmpty()) {
                return t.data.shareurl
            } else {
                throw IllegalArgumentException("share url empty")
            }
        }
    }

    private fun buildShareUri(): Observable<Uri> {
        return loadBaseUrl().map(Function<String, Uri> {
            // Example: for topic 7 on a non-Arabic device, the query gets
            // appid=<account_skd_app_id>, specialtopicid=7, type=1 and lang=en, in that order.
            val builder = Uri.parse(it).buildUpon()
            builder.appendQueryParameter("appid", appContext.getString(R.string.account_skd_app_id))
            builder.appendQueryParameter(paramName, paramValue)
            if (paramName == "specialtopicid") {
                builder.appendQueryParameter("type", "1")
            }
            // Only Arabic gives "ar"; every other language falls back to "en".
            builder.appendQueryParameter("lang", if (ArabicUtils.isArabic(appContext.applicationContext)) "ar" else "en")
            builder.build()
        })
    }

    companion object {
        @JvmStatic
        fun create(context: Context, data: Any): Observable<Uri> {
            return when (data) {
                is Post -> {
                    createForPost(context, data)
                }
                is SpecialTopic -> {
                    createForTopic(context, data)
                }
                else -> {
                    // This is thrown directly to the caller rather than emitted as an Observable
                    // error.
                    throw NotImplementedError("An operation is not implemented: not support share data type")
                }
            }
        }

        private fun createForPost(context: Context, post: Post): Observable<Uri> {
            return ShareUrlBuilder(context, "postid", post.postId.toString()).buildShareUri()
        }

        private fun createForTopic(context: Context, topic: SpecialTopic): Observable<Uri> {
            return ShareUrlBuilder(context, "specialtopicid", topic.specialtopicid.toString()).buildShareUri()
        }
    }
}
