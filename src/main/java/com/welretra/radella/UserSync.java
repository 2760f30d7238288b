/*
 * Refreshes the logged-in user's session info in the background when the owner is created and
 * again on each FlagHolder event. It listens for those events only between ON_CREATE and
 * ON_DESTROY.
 */
package com.welretra.radella;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.FlagHolder;
import com.sytavik.welretra.util.NetworkUtils;

import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSync implements LifecycleObserver {

    private Context context;

    public UserSync(Context context, LifecycleOwner owner) {
        this.context = context;
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
        syncUser();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnected(FlagHolder flagHolder) {
        syncUser();
    }

    private void syncUser() {
        // Nothing is fetched while offline or without a login. There is no done flag, so every
        // FlagHolder event starts another fetch.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (!SessionManager.fromContext(context).isLoggedIn()) {
            return;
        }

        // The emitted value and any error are discarded, so only the call into SessionManager
        // matters here.
        SessionManager.fromContext(context).fetchSessionInfo(context, true, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }
}
