/*
 * Runs the block, favourite and report actions for one post shown in a cell, using the activity
 * that hosts the cell for toasts and dialogs. Blocking records the post id in BlockManager and
 * broadcasts it locally. Favouriting and reporting run Rx calls on the io scheduler and handle
 * results on the main thread. Reporting first loads the configured reasons, then, if the login
 * check passes, opens a single-choice dialog whose pick a ReportSubmitter sends.
 */
package com.welretra.radella.ui.widget

import android.app.Activity
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import com.sytavik.welretra.AppComponent
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.ReportType
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.common.FavoriteHelper
import com.welretra.radella.common.LoginHelper
import com.welretra.radella.data.BlockManager
import com.welretra.radella.helper.ViewActivityUtils
import com.silkroadpk.meelan.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PostCellMenu(private val cell: View, private val post: Post) {

    /**
     * Resolved on first use rather than at construction, so the cell must be attached to an
     * activity by the time any action runs.
     */
    private val host: Activity by lazy { ViewActivityUtils.getActivity(cell) }

    fun onPostBlocked(showToast: Boolean) {
        if (showToast) {
            ToastUtil.showToast(host, R.string.post_success)
        }
        BlockManager.getInstance().blockPost(post.postId)
        // Receivers registered with LocalBroadcastManager for "BlockPostAction" get the blocked id
        // under "BlockPostIDKey", so both strings must match on the receiving side.
        val intent = Intent("BlockPostAction")
        intent.putExtra("BlockPostIDKey", post.postId)
        LocalBroadcastManager.getInstance(host.applicationContext).sendBroadcast(intent)
    }

    fun collectPost() {
        val applicationContext = host.applicationContext
        // subscribeOn takes effect wherever it sits in the chain, so the favourite call runs on io
        // even though observeOn comes first.
        FavoriteHelper.favorite(applicationContext, post.postId, post.posterUserId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                ToastUtil.showToast(host, R.string.cell_collect_success)
            }) { throwable -> ToastUtil.showToast(host, throwable.message) }
    }

    fun reportPost() {
        val applicationContext = host.applicationContext
        // The application context must implement AppComponent, or this cast throws
        // ClassCastException.
        val configManager = (applicationContext as AppComponent).userConfig
        configManager.getScaledConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ configMResponse ->
                val reportTypes = configMResponse.data.reportreasoncfg
                // A null or empty reason list shows a toast instead of the dialog, and the login
                // check is skipped.
                if (reportTypes != null && reportTypes.isNotEmpty()) {
                    if (LoginHelper.requireLogin(host, true, null)) {
                        showReportDialog(cell, post, reportTypes)
                    }
                } else {
                    ToastUtil.showToast(host, "no reasons configured ~")
                }
            }) { throwable -> ToastUtil.showToast(host, throwable.message) }
    }

    private fun showReportDialog(anchor: View, post: Post, reasons: List<ReportType>) {
        val submitter = MoreMenuBuilder.ReportSubmitter(anchor, post, reasons)
        val builder = AlertDialog.Builder(anchor.context)
        builder.setTitle(R.string.cell_report_title)
        val items = Array(reasons.size) { i -> reasons[i].name }
        // The checked row starts at the submitter's selectedIndex and each tap writes back to it,
        // so submitReport sends the last pick.
        builder.setSingleChoiceItems(items, submitter.selectedIndex) { _, i ->
            submitter.selectedIndex = i
        }
        builder.setPositiveButton(R.string.cell_report_submit) { _, _ ->
            submitter.submitReport()
        }
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
    }
}
