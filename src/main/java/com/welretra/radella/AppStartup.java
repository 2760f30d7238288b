/*
 * Runs one account request per host activity and retries it on later events until a reply
 * succeeds. When the host reaches ON_CREATE it subscribes to the default EventBus and tries the
 * request. Every FlagHolder event delivered on the main thread tries again, and ON_DESTROY
 * unsubscribes. A try is skipped when there is no network, or when a reply with code 0 has already
 * set dataLoaded. Errors go to an empty consumer, so a failed try leaves the flag false for the
 * next event.
 */
package com.welretra.radella;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.event.FlagHolder;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStartup<T extends LoginAwareActivity> implements LifecycleObserver {

    private Context appContext;
    private T activity;
    private boolean dataLoaded = false;

    public AppStartup(Context appContext, T activity) {
        this.appContext = appContext.getApplicationContext();
        this.activity = activity;
        // Registering in the constructor lets the lifecycle deliver ON_CREATE here, and replay it
        // if the activity is already past that state.
        this.activity.getLifecycle().addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
        loadAppConfig();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnected(FlagHolder flagHolder) {
        loadAppConfig();
    }

    private boolean loadAppConfig() {
        if (!NetworkUtils.isConnected(appContext)) return false;
        if (dataLoaded) return false;

        // The request runs on the io scheduler and its reply is handled on the main thread, so
        // dataLoaded is only written there.
        activity.getAppComponent().getAccountApi().logAction(SharedInstance.instance)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> handleConfigResponse(response),
                        io.reactivex.internal.functions.Functions.emptyConsumer());
        return true;
    }

    private void handleConfigResponse(ApiResponse<SharedInstance> response) {
        if (response.getCode() == 0) {
            dataLoaded = true;
        }
    }

}
