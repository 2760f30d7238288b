/*
 * Checks the server for an app upgrade and shows a confirm dialog when one is offered. Built with
 * a LoginAwareActivity, it follows that activity's lifecycle: on create it subscribes to EventBus,
 * binds resultLiveData to showUpgradeDialog and runs a first check, and on destroy it
 * unsubscribes. Each FlagHolder event retries the check until a response with code 0 and data sets
 * checked. The user's answer decides between saving the offered version, opening the store and
 * finishing the activity.
 */
package com.welretra.radella;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.event.FlagHolder;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.NetworkUtils;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.protocol.model.UpgradeParam;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.welretra.radella.helper.AppStoreUtils;
import com.welretra.radella.widget.ConfirmDialogFragment;
import com.silkroadpk.meelan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeCheck<T extends LoginAwareActivity> implements LifecycleObserver {

    /**
     * Carries a result from handleResponse to showUpgradeDialog, which is bound in
     * onActivityCreate with the activity as owner.
     */
    private SingleLiveEvent<UpgradeResult> resultLiveData;
    private T activity;
    /**
     * Set only by handleResponse after a usable response, and it then stops new requests and late
     * replies alike.
     */
    private boolean checked;

    public UpgradeCheck(Context context, T activity) {
        resultLiveData = new SingleLiveEvent<>();
        checked = false;
        this.activity = activity;
        // This registration is what delivers ON_CREATE and ON_DESTROY to the annotated methods
        // below.
        activity.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
        resultLiveData.observe(activity, this::showUpgradeDialog);
        checkUpgrade();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnected(FlagHolder flagHolder) {
        checkUpgrade();
    }

    private void showUpgradeDialog(UpgradeResult result) {
        // upgradeflag 1 builds the dialog with this flag true. Upgradeflag 2 builds it with false,
        // and a confirm then also finishes the activity.
        boolean cancelable = result.upgradeflag == 1;
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(activity.getString(R.string.upgrade_tip),
                cancelable, false);
        dialogFragment.getDismissEvent().observe(activity,
                confirmed -> onDialogResult(cancelable, result, confirmed));
        dialogFragment.show(activity.getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private void onDialogResult(boolean saveVersion, UpgradeResult result, Boolean confirmed) {
        // A null answer carries no choice and is ignored.
        if (confirmed == null) return;
        if (!confirmed) {
            // Only a declined upgrade with flag 1 records the version, which handleResponse later
            // checks through isUpgradeSaved.
            if (saveVersion) {
                AppStoreUtils.saveUpgradeVersion(activity, result);
            }
            return;
        }
        AppStoreUtils.openAppStore(activity);
        if (result.upgradeflag == 2) {
            activity.finish();
        }
    }

    private void checkUpgrade() {
        // Offline calls return at once, and a later FlagHolder event tries again.
        if (!NetworkUtils.isConnected(activity)) {
            return;
        }
        if (checked) return;

        UpgradeParam param = new UpgradeParam();
        param.versioncode = 324;
        ((AppComponent) activity.getApplication()).getAccountApi().checkUpgrade(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(activity.bindUntilDestroy())
                .subscribe(this::handleResponse, io.reactivex.internal.functions.Functions.emptyConsumer());
        // The empty consumers drop this call's result and any error, and it runs each time the
        // guards above pass.
        AppStoreUtils.checkPlayStoreAsync(activity.getApplicationContext())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private void handleResponse(ApiResponse response) {
        // This is checked again because the create-time check and a FlagHolder event can each send
        // a request before either one answers.
        if (checked) return;
        if (response.getCode() != 0 || response.getData() == null)
            return;

        checked = true;

        UpgradeResult result = (UpgradeResult) response.getData();
        if (result.upgradeflag == 0) {
            // no upgrade
            return;
        }

        // A version saved after the user declined it is not offered again.
        if (AppStoreUtils.isUpgradeSaved(activity, result)) {
            return;
        }

        ((SingleLiveEvent) resultLiveData).setValue(response.getData());
    }
}
