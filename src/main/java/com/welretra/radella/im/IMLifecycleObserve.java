/*
 * Attaches itself to a lifecycle owner when constructed and reacts to that owner's events. On
 * creation with a logged-in user, it schedules a conversation refresh one second later and, if any
 * owner was destroyed earlier, refreshes contacts. On resume it clears the app badge, and on
 * destroy it sets the shared static flag, which nothing in this class resets.
 */
package com.welretra.radella.im;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;

import com.sytavik.welretra.AppComponent;
import com.welretra.radella.im.badge.BadgeUtils;

public class IMLifecycleObserve<T extends LifecycleOwner> implements LifecycleObserver {

    private Context context;
    private AppComponent appContext;

    // set once any observed owner was destroyed; later creations then refresh the contacts
    private static boolean destroyed;

    public IMLifecycleObserve(Context context, T lifecycleOwner) {
        this.context = context;
        this.appContext = (AppComponent) context.getApplicationContext();
        // Registering here means callers only construct the object; no separate addObserver call
        // is needed.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (appContext.getUserStore().isLoggedIn()) {
            scheduleInit();

            if (destroyed) {
                ContactManager.getInstance().refresh();
            }
        }
    }

    private void scheduleInit(){
        // new Handler() binds to the calling thread's looper, so onCreate must run on a looper
        // thread, as lifecycle callbacks do; the refresh fires 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImManager.getInstance().refreshConversations();
            }
        }, 1000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        BadgeUtils.removeBadge(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroyed = true;
    }
}
