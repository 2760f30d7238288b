/*
 * About screen that shows a version string, a new-version hint, a check-for-updates button and a
 * hidden debug menu. Checking either opens the app store directly or runs an asynchronous store
 * check; its Resource results drive the progress indicator, a toast, or an upgrade dialog posted
 * through upgradeLiveData. Ten quick logo taps, or a ToggleState already enabled at creation, fill
 * the RecyclerView with debug switches and log-upload actions. Each upload sends a file and then
 * logs an event carrying the returned path.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.state.ToggleState;
import com.sytavik.welretra.protocol.model.LogEvent;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.data.RecommendPostFactory;
import com.welretra.radella.helper.AppStoreUtils;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.welretra.radella.widget.ConfirmDialogFragment;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;

public class AboutActivity extends ToolbarActivity {

    /**
     * Observed in onCreate; each value set here opens the upgrade confirm dialog, and the instance
     * itself is ignored.
     */
    private SingleLiveEvent<SharedInstance> upgradeLiveData = new SingleLiveEvent<>();

    private RecyclerView debugList;

    /**
     * tapCount and lastTapTime hold the logo tap streak read and updated by countLogoTap.
     */
    private int tapCount = 0;
    private long lastTapTime  = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.setting_about);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        TextView version = (TextView) findViewById(R.id.version);
        version.setText(getVersionName());

        debugList = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        debugList.setLayoutManager(layoutManager);
        debugList.addItemDecoration(new DividerItemDecoration(this, R.drawable.list_divider));
        // Stays hidden until showDebugMenu fills and reveals it.
        debugList.setVisibility(View.GONE);

        refreshNewVersionTip();

        findViewById(R.id.check_version).setOnClickListener(this::onCheckVersionClick);

        upgradeLiveData.observe(this, this::showUpgradeDialog);

        findViewById(R.id.logo).setOnClickListener(this::onLogoClick);
        ToggleState state = ToggleState.getInstance();
        // An enabled ToggleState shows the menu at once; showDebugMenu also sets it to enabled, so
        // opening the menu once keeps it visible on later visits.
        if (state.isEnabled()) {
            showDebugMenu();
        }
    }

    private void onCheckVersionClick(View v) {
        checkVersion();
    }

    private void showUpgradeDialog(SharedInstance inst) {
        ConfirmDialogFragment dialog =
                ConfirmDialogFragment.newInstance(getString(R.string.upgrade_tip), true, false);
        // The dialog's dismiss result goes to onUpgradeResult.
        dialog.getDismissEvent().observe(this, this::onUpgradeResult);
        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private void onUpgradeResult(Boolean isOk) {
        // A null result does nothing, true opens the store, and false is ignored.
        if (isOk == null) {
            return;
        }
        if (isOk) {
            AppStoreUtils.openAppStore(this);
        }
    }

    private void onLogoClick(View v) {
        countLogoTap();
    }

    private void refreshNewVersionTip() {
        // The hint is visible exactly when isStoredVersionLatest returns true.
        findViewById(R.id.new_version_tip).setVisibility(
                AppStoreUtils.isStoredVersionLatest(this) ? View.VISIBLE : View.GONE
        );
    }

    private void refreshAfterUpgrade() {
        refreshNewVersionTip();
        upgradeLiveData.setValue(SharedInstance.instance);
    }

    private void checkVersion() {
        // When that stored flag is true, the store opens with no network check; otherwise the
        // async check runs, delivers on the main thread and is bound to this activity's lifetime.
        if (AppStoreUtils.isStoredVersionLatest(this)) {
            AppStoreUtils.openAppStore(this);
            return;
        }

        AppStoreUtils.checkPlayStoreAsync(getApplicationContext())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(this::handleCheckResult);
    }

    private void handleCheckResult(Resource resource) {
        // LOADING results return early after setProgressVisible(false); every other status hides
        // progress before being handled.
        if (resource.status == Status.LOADING) {
            setProgressVisible(false);
            return;
        }

        hideProgress();
        if (resource.status == Status.SUCCESS) {
            // On success a true payload refreshes the hint and posts the upgrade dialog, and false
            // shows the already-up-to-date toast. Errors show their message, or that same toast
            // when the message is empty.
            if ((Boolean) resource.data) {
                refreshAfterUpgrade();
            } else {
                ToastUtil.showToast(this, R.string.current_version_is_updated);
            }
        } else {
            String errorMessage = resource.message;
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.showToast(this, errorMessage);
            } else {
                ToastUtil.showToast(this, R.string.current_version_is_updated);
            }
        }
    }

    // Ten logo taps, each within a second of the last, open the debug menu.
    private void countLogoTap() {
        long time = System.currentTimeMillis();
        // A gap of more than 1000 ms restarts the streak, so the next tap counts as 1. The tenth
        // tap in a row resets the count to 0 and opens the menu.
        if ((time - lastTapTime) > 1000) {
            tapCount = 0;
        }

        lastTapTime = time;
        tapCount++;
        if(tapCount >= 10) {
            tapCount = 0;
            enableDebugMenu();
        }
    }

    private void enableDebugMenu() {
        showDebugMenu();
    }

    private void showDebugMenu() {
        // Each call builds a new adapter with four rows, replacing any menu already shown.
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addDelegate(new DebugSectionBinder());

        ArrayList<SettingItem> items = new ArrayList<>();

        final ToggleState state = ToggleState.getInstance();
        state.setEnabled(true);
        SettingItem item = new SettingItem();
        item.title = "Enable Extra Deubg Info";
        item.switchVisible = true;
        item.switchChecked = state.isEnabled();
        item.listener = new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem SettingItem) {
                // Turning this switch off resets ToggleState, stops recommend logging and hides
                // the list; turning it on only stores the flag.
                state.setEnabled(SettingItem.switchChecked);
                if (!SettingItem.switchChecked) {
                    disableExtraDebug();
                    hideDebugMenu();
                }
            }
        };
        items.add(item);

        // debug menu for im upload log
        item = new SettingItem();
        item.title = "Upload IM Diagnosis Log";
        item.listener = new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem SettingItem) {
                uploadImLog();
            }
        };
        items.add(item);

        // debug menu for recommend post
        item = new SettingItem();
        item.title = "Enable Recommend Extra Debug";
        item.switchVisible = true;
        // The recommend switch is backed by ToggleState's pending flag and also turns
        // RecommendPostFactory logging on or off.
        item.switchChecked = state.isPending();
        item.listener = new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem SettingItem) {
                state.setPending(SettingItem.switchChecked);
                RecommendPostFactory.setLogEnabled(SettingItem.switchChecked);
            }
        };
        items.add(item);

        item = new SettingItem();
        item.title = "upload Recommend Post Log";
        item.listener = new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem SettingItem) {
                String logPath = RecommendPostFactory.getLogPath();
                // A null log path shows a toast instead of uploading.
                if (logPath != null)
                    uploadLog(logPath, "Recommend Log", false);
                else
                    showToast("Log file not found!");
            }
        };
        items.add(item);

        adapter.setItems(items);
        debugList.setVisibility(View.VISIBLE);
        debugList.setAdapter(adapter);
    }

    private void hideDebugMenu() {
        debugList.setVisibility(View.GONE);
    }

    private void disableExtraDebug() {
        ToggleState.getInstance().reset();
        RecommendPostFactory.setLogEnabled(false);
    }

    private void uploadImLog() {
        String logFilePath = ImManager.getInstance().compressLogs();
        // Passes deleteEnabled as true, so the compressed IM archive is deleted whether the upload
        // succeeds or fails.
        uploadLog(logFilePath, "IM Log", true);
    }

    private void uploadLog(String logFilePath, final String type, final boolean deleteEnabled) {
        final File file = new File(logFilePath);

        // The file upload is unwrapped, then flatMapped into a logEvent call whose extend field
        // carries the uploaded file's imagepath. The Observer below reacts to that second call's
        // result.
        getAppComponent().getFileUploader().uploadArchive(file)
                .compose(RxTransformers.unwrapResponse(false))
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object upload) {
                        MediaUploadResult result = (MediaUploadResult) upload;
                        LogEvent event = new LogEvent();
                        event.type = type;
                        event.typename = "";
                        event.extend = result.imagepath;

                        return CacheRegistry.getPrimaryItem().logEvent(event);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                showProgress();
            }

            @Override
            public void onNext(Object result) {
                // Success deletes the file regardless of deleteEnabled.
                hideProgress();
                showToast(getResources().getString(R.string.commit_feedback_success));
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                showToast(e.getMessage());
                // On error, only callers that set deleteEnabled lose the file, so the recommend
                // log is kept for another try.
                if (deleteEnabled) {
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private String getVersionName() {
        // A fixed literal rather than a value read from package info.
        return "3.2.4";
    }
}
