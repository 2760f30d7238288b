/*
 * Watches connectivity for a lifecycle owner and posts FlagHolder(true) on the default EventBus
 * each time the network goes from unavailable to available. The constructor adds the object to the
 * owner's lifecycle, so callers must not add it again. ON_CREATE registers it for connectivity
 * broadcasts and records the starting state, onReceive and the ON_RESUME check detect transitions,
 * and ON_DESTROY unregisters it.
 */
package com.sytavik.welretra.lib.event;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sytavik.welretra.event.FlagHolder;
import com.sytavik.welretra.dto.MessageReporter;

import org.greenrobot.eventbus.EventBus;

public class NetStateRegistry extends BroadcastReceiver implements LifecycleObserver {

    private Context appContext;
    private LifecycleOwner lifecycleOwner;
    /**
     * Shared by onReceive and checkState so that one reconnection is posted only once; losing the
     * network only sets it back to false.
     */
    private boolean connected = false;

    public NetStateRegistry(Context context, LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        // Registration and unregistration both use the application context, so the receiver is not
        // bound to an activity context.
        this.appContext = context.getApplicationContext();
        this.lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void registry() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(this, intentFilter);
        } catch (Exception e) {
        }
        connected = isNetworkConnected();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void checkState() {
        // Catches a reconnection that no broadcast reported: connected false from creation plus an
        // available network on resume posts exactly once.
        if(!connected && isNetworkConnected()) {
            connected = true;
            postNetworkChanged();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unRegistry() {
        try {
            appContext.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postNetworkChanged() {
        EventBus.getDefault().post(new FlagHolder(true));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!isNetworkConnected()) {
            connected = false;
            return;
        }

        if(connected) {
            return;
        }
        connected = true;
        postNetworkChanged();
    }

    private boolean isNetworkConnected() {
        return MessageReporter.Companion.isNetworkAvailable(appContext);
    }
}
