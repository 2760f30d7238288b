/*
 * Shares a post or a special topic to Facebook through ShareDialog, started by the companion
 * launch methods via the ARouter route "/share/facebook". onCreate injects the routed extras and
 * checks them, prefers a cached copy of the post, then builds the share URL with ShareUrlBuilder
 * and shows the dialog once the URL arrives. The dialog's result comes back through
 * onActivityResult under request code 1001 to callbackManager, which calls onSuccess, onCancel or
 * onError, and each of these finishes the activity. dialogShown is saved so that a recreated
 * activity registers the callback again instead of opening a second dialog.
 */
package com.welretra.radella.share

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.data.PostLoader
import com.welretra.radella.data.PostMemoryCache
import com.welretra.radella.data.PostShareHelper
import com.silkroadpk.meelan.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

@Route(path = "/share/facebook")
class FacebookShareActivity : BaseActivity(), FacebookCallback<Sharer.Result> {
    override fun onSuccess(result: Sharer.Result?) {
        ToastUtil.showToast(this, R.string.cell_report_success)
        if (shareMode == MODE_POST) {
            PostShareHelper.sharePost(post, 38)
            // A post taken from PostMemoryCache is not merged back into PostLoader; only a post
            // that came from the intent extra is merged.
            if (!postFromCache) {
                PostLoader.mergePost(post, false)
            }
        }
        finish()
    }

    override fun onCancel() {
        finish()
    }

    override fun onError(error: FacebookException?) {
        ToastUtil.showToast(this, error?.message)
        finish()
    }

    companion object {
        const val MODE_POST = 1
        const val MODE_TOPIC = 2

        @JvmStatic
        fun launch(post: Post) {
            ARouter.getInstance().build("/share/facebook")
                    .withParcelable("post", post)
                    .withInt("mode", MODE_POST)
                    .navigation()
        }

        @JvmStatic
        fun launch(specialTopic: SpecialTopic) {
            ARouter.getInstance().build("/share/facebook")
                    .withParcelable("topic", specialTopic)
                    .withInt("mode", MODE_TOPIC)
                    .navigation()
        }
    }

    /**
     * Without a "mode" extra the activity treats the share as a post.
     */
    @Autowired(name = "mode")
    @JvmField
    var shareMode: Int = MODE_POST

    @Autowired(name = "topic")
    @JvmField
    var specialTopic: SpecialTopic? = null

    @Autowired(name = "post")
    @JvmField
    var post: Post? = null

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The post is saved under the same "post" key that injection reads, so a recreated
        // activity gets it back.
        outState?.putBoolean("dialogShown", dialogShown)
        if (shareMode == Companion.MODE_POST) {
            post?.let {
                outState?.putParcelable("post", it)
            }
        }
    }

    private var postFromCache: Boolean = false

    private var dialogShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        rtlThemeEnabled = false
        super.onCreate(savedInstanceState)
        // Fills the @Autowired fields from the extras; the when below reads them, so this must
        // come first.
        ARouter.getInstance().inject(this)
        when (shareMode) {
            MODE_POST -> {
                if (post != null) {
                    // The routed post is replaced by the cached instance with the same postId, if
                    // there is one.
                    val cacheData = PostMemoryCache.getInstance().getCachedPost(post!!.postId)
                    if (cacheData != null) {
                        //使用内存缓存中的post
                        post = cacheData
                        postFromCache = true
                    }
                }
                if (post === null) {
                    ToastUtil.showToast(this, "shared post not exist.")
                    finish()
                    return
                }
            }
            MODE_TOPIC -> {
                if (specialTopic === null) {
                    ToastUtil.showToast(this, "shared topic not exist.")
                    finish()
                    return
                }
            }
            else -> {
                // An unknown mode has nothing to share, so the activity closes with no message.
                finish()
                return
            }
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(applicationContext)
        }
        // After recreation the dialog is already open; only the callback is registered again.
        if (savedInstanceState?.getBoolean("dialogShown") == true) {
            dialogShown = true
            callbackManager = CallbackManager.Factory.create()
            // Uses the same request code 1001 that onActivityResult forwards, so the result of the
            // dialog opened before recreation still reaches this activity.
            ShareDialog(this).registerCallback(callbackManager, this, 1001)
            return
        }

        val contentBuilder = ShareLinkContent.Builder()
        val hashTagBuilder: ShareHashtag.Builder = ShareHashtag.Builder()
        hashTagBuilder.setHashtag(getString(R.string.share_tag))
        contentBuilder.setShareHashtag(hashTagBuilder.build())
        var shareUri: Observable<Uri>? = null
        when (shareMode) {
            MODE_POST -> {
                shareUri = ShareUrlBuilder.create(this, post!!)
            }
            MODE_TOPIC -> {
                shareUri = ShareUrlBuilder.create(this, specialTopic!!)
            }
            else -> {
                finish()
                return
            }
        }
        // The URL is handled on the main thread, where the dialog is built and shown.
        shareUri
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindUntil(Lifecycle.Event.ON_STOP))
                .subscribe({ shareUrl ->
                    contentBuilder.setContentUrl(shareUrl)
                    val shareContent = contentBuilder.build()
                    val shareDialog = ShareDialog(this)
                    // Content that the SDK cannot use makes the share fail through onError.
                    shareDialog.setShouldFailOnDataError(true)
                    //share type
                    var shareType = ShareDialog.Mode.AUTOMATIC
                    if (shareDialog.canShow(shareContent, ShareDialog.Mode.NATIVE)) {
                        shareType = ShareDialog.Mode.NATIVE
                    }

                    if (shareDialog.canShow(shareContent, shareType)) {
                        // The callback manager is created just before show, so the result routed
                        // through onActivityResult finds it.
                        callbackManager = CallbackManager.Factory.create()
                        shareDialog.registerCallback(callbackManager, this, 1001)
                        shareDialog.show(shareContent, shareType)
                        // Set only after the dialog opens; onSaveInstanceState stores it for
                        // recreation.
                        dialogShown = true

                    } else {
                        ToastUtil.showToast(this, "share dialog can't show.")
                        finish()
                    }
                }, {
                    // Errors from the URL chain, such as "share url empty" from ShareUrlBuilder,
                    // are shown and the activity closes.
                    ToastUtil.showToast(this, it.message)
                    finish()
                })
    }

    /**
     * Stays null until a dialog is registered; results that arrive before then are dropped.
     */
    private var callbackManager: CallbackManager? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
