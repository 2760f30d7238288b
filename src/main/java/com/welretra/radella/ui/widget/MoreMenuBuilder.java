/*
 * Shows a per-post popup with report, collect, block and cancel items and carries out the chosen
 * action. Each item is hidden when its flag is off. A click dismisses the popup and, except for
 * cancel, acts only after LoginHelper.requireLogin returns true. Collect calls FavoriteHelper and
 * toasts the outcome; block records the post in BlockManager and broadcasts its id locally. Report
 * loads reasons from the app config, shows a single-choice dialog and hands the pick to
 * ReportSubmitter, which sends it. Network work is subscribed on the io scheduler and observed on
 * the main thread.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.ReportParam;
import com.sytavik.welretra.protocol.model.ReportType;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.FavoriteHelper;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.util.List;

public class MoreMenuBuilder<T> implements PostCellActions.MoreMenuProvider<T> {
    /**
     * Public so that PostCellActions can read these flags and rewrite blockEnabled from its own
     * flags before a menu is shown.
     */
    public boolean collectEnabled;
    public boolean blockEnabled;
    public boolean reportEnabled;
    private boolean showSuccessToast;

    public MoreMenuBuilder(boolean collectEnabled, boolean blockEnabled, boolean reportEnabled) {
        this.showSuccessToast = false;
        this.collectEnabled = collectEnabled;
        this.blockEnabled = blockEnabled;
        this.reportEnabled = reportEnabled;
    }

    /**
     * Collect and report stay on; only block is chosen by the caller.
     */
    public MoreMenuBuilder(boolean blockEnabled) {
        this(true, blockEnabled, true);
    }

    @Override
    public BasePopup doCellMoreMenuWith(View view, T item, Post post) {
        Activity activity = ViewActivityUtils.findActivity(view);
        // The anonymous popup closes over view, item and post, so each call builds a fresh popup
        // for one post.
        BasePopup popup = new BasePopup(activity) {
            @Override
            protected View createContentView() {
                View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.cell_alert_wih_block, null);
                View.OnClickListener listener = this.createClickListener(view, post);
                if (MoreMenuBuilder.this.reportEnabled) {
                    contentView.findViewById(R.id.report).setOnClickListener(listener);
                } else {
                    // A GONE item takes no room in the popup.
                    contentView.findViewById(R.id.report).setVisibility(View.GONE);
                }

                if (MoreMenuBuilder.this.collectEnabled) {
                    contentView.findViewById(R.id.collect).setOnClickListener(listener);
                } else {
                    contentView.findViewById(R.id.collect).setVisibility(View.GONE);
                }

                // Cancel is always wired, so the popup can be closed even when every action is
                // hidden.
                contentView.findViewById(R.id.cancel).setOnClickListener(listener);
                if (MoreMenuBuilder.this.blockEnabled) {
                    contentView.findViewById(R.id.block).setOnClickListener(listener);
                } else {
                    contentView.findViewById(R.id.block).setVisibility(View.GONE);
                }

                return contentView;
            }

            View.OnClickListener createClickListener(View view, Post post) {
                return view2 -> {
                    this.onMenuItemClick(view, item, post, view2);
                };
            }

            private void onMenuItemClick(View view, Object item, Post post, View view2) {
                // Dismissing first closes the popup for every item, including cancel and clicks
                // that the login check then rejects.
                this.dismiss();
                int clickedId = view2.getId();
                if (R.id.cancel == clickedId) {
                    return;
                }

                // The action runs only when this returns true. A null callback is passed, so this
                // call site queues nothing to run later.
                if (LoginHelper.requireLogin(view, null)) {
                    switch (clickedId) {
                        case R.id.report:
                            MoreMenuBuilder.this.loadReportReasons(view, (T) item, post);
                            break;
                        case R.id.collect:
                            MoreMenuBuilder.this.collectPost(view, post);
                            break;
                        case R.id.block:
                            MoreMenuBuilder.this.blockPost(view, post);
                    }
                }

            }
        };
        popup.show();
        return popup;
    }

    private void blockPost(View view, Post post) {
        if (this.showSuccessToast) {
            ToastUtil.showToast(ViewActivityUtils.findActivity(view), R.string.post_success);
        }

        // The post is stored in BlockManager, then announced by a local broadcast that carries its
        // id under BlockPostIDKey. LocalBroadcastManager delivers only within this app's process.
        BlockManager.getInstance().blockPost(post.postId);
        Intent intent = new Intent("BlockPostAction");
        intent.putExtra("BlockPostIDKey", post.postId);
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
    }

    private void collectPost(View view, Post post){
        // Success shows a fixed toast, and failure shows the error's own message.
        FavoriteHelper.favorite(view.getContext(), post.postId, post.posterUserId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((response) -> {
            onCollectSuccess(view, response);
        }, (error) -> {
            onCollectError(view, error);
        });
    }

    private static void onCollectSuccess(View view, ApiResponse response) {
        ToastUtil.showToast(ViewActivityUtils.findActivity(view), R.string.cell_collect_success);
    }

    private static void onCollectError(View view, Throwable error) {
        ToastUtil.showToast(ViewActivityUtils.findActivity(view), error.getMessage());
    }

    private void loadReportReasons(View view, T item, Post post) {
        ((AppComponent) view.getContext().getApplicationContext()).getUserConfig().getScaledConfig().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((response) -> {
            this.onReportConfig(view, item, post, response);
        });
    }

    private void onReportConfig(View view, Object item, Post post, ApiResponse<AppConfig.Config> response) {
        List reasons = response.getData().reportreasoncfg;
        // A missing or empty reason list shows a toast instead of an empty dialog.
        if (reasons != null && !reasons.isEmpty()) {
            // The dialog is reached in one of two ways: directly when requireLogin returns true,
            // or through this callback if LoginHelper invokes it.
            if (LoginHelper.requireLogin(view, () -> {
                this.showReportDialogAfterCheck(view, item, post, reasons);
            })) {
                this.showReportDialog(view, (T) item, post, reasons);
            }
        } else {
            ToastUtil.showToast(ViewActivityUtils.findActivity(view), "no reasons configured ~");
        }

    }

    private void showReportDialogAfterCheck(View view, Object item, Post post, List reasons) {
        this.showReportDialog(view, (T) item, post, reasons);
    }

    private void showReportDialog(View view, T item, Post post, List<ReportType> reasonTypes) {
        // One submitter per dialog holds the chosen index between the choice callback and the
        // submit button.
        MoreMenuBuilder.ReportSubmitter submitter = new MoreMenuBuilder.ReportSubmitter(view, post, reasonTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.cell_report_title);
        String[] reasonNames = new String[reasonTypes.size()];

        for (int index = 0; index < reasonTypes.size(); ++index) {
            String reasonName = reasonTypes.get(index).name;
            reasonNames[index] = reasonName;
        }

        // The initially checked row is submitter.selectedIndex, which starts at 0. Submitting
        // without touching the list therefore reports the first reason.
        builder.setSingleChoiceItems(reasonNames, submitter.selectedIndex, (dialog, which) -> {
            selectReportReason(submitter, dialog, which);
        });
        builder.setPositiveButton(R.string.cell_report_submit, (dialog, which) -> {
            submitReportFromDialog(submitter, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // Touching outside the dialog or pressing back closes it without submitting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private static void selectReportReason(MoreMenuBuilder.ReportSubmitter submitter, DialogInterface dialog, int which) {
        submitter.selectedIndex = which;
    }

    private static void submitReportFromDialog(MoreMenuBuilder.ReportSubmitter submitter, DialogInterface dialog, int which) {
        submitter.submitReport();
    }

    /**
     * Serves as its own RxJava Observer for the report request: onNext shows the success toast and
     * onError shows the failure toast.
     */
    public static class ReportSubmitter implements Observer {
        private View anchorView;
        private Post post;
        private List<ReportType> reportTypes;
        /**
         * Index into reportTypes, kept in step with the checked row by selectReportReason.
         */
        public int selectedIndex = 0;

        @Override
        public void onNext(Object response) {
            this.onReportSuccess((ApiResponse) response);
        }

        public ReportSubmitter(View anchorView, Post post, List<ReportType> reportTypes) {
            this.anchorView = anchorView;
            this.post = post;
            this.reportTypes = reportTypes;
        }

        public void submitReport() {
            ReportType reportType = null;
            // An index past the end leaves the reason null instead of throwing. With 3 reasons,
            // index 3 sends null.
            if (this.selectedIndex < this.reportTypes.size()) {
                reportType = this.reportTypes.get(this.selectedIndex);
            }

            // Subscribing this object makes the request's result arrive in onNext or onError on
            // the main thread.
            CacheRegistry.getPrimaryItem().reportPost(new ReportParam(this.post.postId, reportType)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this);
        }

        public void onReportSuccess(ApiResponse<SharedInstance> response) {
            ToastUtil.showToast(ViewActivityUtils.findActivity(this.anchorView), R.string.cell_report_success);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        }

        @Override
        public void onError(Throwable error) {
            ToastUtil.showToast(ViewActivityUtils.findActivity(this.anchorView), R.string.cell_report_failed);
        }

        @Override
        public void onComplete() {
        }
    }
}
