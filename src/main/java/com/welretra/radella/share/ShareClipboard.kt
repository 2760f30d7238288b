/*
 * Copies the share URL of the receiver to the clipboard, showing progress while ShareUrlBuilder
 * loads it; the receiver must be a Post or SpecialTopic.
 */
package com.welretra.radella.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.sytavik.welretra.lib.ui.LoginAwareActivity
import com.sytavik.welretra.util.ToastUtil
import com.silkroadpk.meelan.R
import io.reactivex.android.schedulers.AndroidSchedulers

fun Any.copyShareUrl(activity: LoginAwareActivity) {
    activity.showProgress()
    // For any other receiver type, create throws right here, before subscribe is reached.
    ShareUrlBuilder.create(activity, this@copyShareUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Progress is hidden on both the success path and the error path.
                activity.hideProgress()
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE)
                        as? ClipboardManager
                clipboard?.run {
                    // The clip holds the URL as plain text under the label "Share Url".
                    this.setPrimaryClip(ClipData.newPlainText("Share Url", it.toString()))
                }

                ToastUtil.showToast(activity, R.string.comment_post_success)
            }, {
                activity.hideProgress()
                ToastUtil.showToast(activity, it.message)
            })
}
