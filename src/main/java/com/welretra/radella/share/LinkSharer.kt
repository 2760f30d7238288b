/*
 * Shares a link by sending an ACTION_SEND intent aimed at one messaging app's package. The two
 * static entry points build a throwaway instance around an activity and a URI. Each private share
 * method passes that URI to a sender, which formats it into the share_link string, sets the target
 * package and flags, and starts the intent through a chooser titled with the app name.
 */
package com.welretra.radella.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.silkroadpk.meelan.R

class LinkSharer private constructor(
    private val activity: Activity,
    private val uri: Uri
) {
    private fun shareWhatsApp() {
        sendWhatsAppIntent(uri)
    }

    private fun shareMessenger() {
        sendMessengerIntent(uri)
    }

    private fun sendWhatsAppIntent(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")

        // The URI goes in as text through the share_link format string, not as an attached stream.
        val text = activity.getString(R.string.share_link, uri.toString())
        intent.putExtra(Intent.EXTRA_TEXT, text)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Wrapping the intent in a chooser shows a picker titled with im_flavor_app_name.
        activity.startActivity(
            Intent.createChooser(
                intent,
                activity.getString(R.string.im_flavor_app_name)
            )
        )
    }

    private fun sendMessengerIntent(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setPackage("com.facebook.orca")

        val text = activity.getString(R.string.share_link, uri.toString())
        intent.putExtra(Intent.EXTRA_TEXT, text)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        activity.startActivity(
            Intent.createChooser(
                intent,
                activity.getString(R.string.im_flavor_app_name)
            )
        )
    }

    companion object {
        @JvmStatic
        fun shareToWhatsApp(activity: Activity, uri: Uri) {
            LinkSharer(activity, uri).shareWhatsApp()
        }

        @JvmStatic
        fun shareToMessenger(activity: Activity, uri: Uri) {
            LinkSharer(activity, uri).shareMessenger()
        }
    }
}
