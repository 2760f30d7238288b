/*
 * Base fragment that feeds user-session events to itself: on attach it creates a UserEventRegistry
 * with itself as listener and adds it to its own lifecycle. The listener callbacks, scrollToTop
 * and refreshContent are empty hooks, and consume returns false, so every IntValue event reaches
 * the registry's comparison.
 */
package com.sytavik.welretra.lib.ui;

import android.content.Context;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.event.IntValue;
import com.sytavik.welretra.lib.event.UserEventListener;
import com.sytavik.welretra.lib.event.UserEventRegistry;

/**
 * fragment 基类
 */
public class BaseEventFragment extends LazyFragment implements UserEventListener {
    private UserEventRegistry userEvents;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check keeps a re-attach from adding a second registry.
        if(userEvents == null) {
            userEvents = new UserEventRegistry<>(context, this);
            getLifecycle().addObserver(userEvents);
        }
    }

    protected final WelretraApi getApi(Context context) {
        // The application object must implement AppComponent, or this cast throws.
        final AppComponent component = (AppComponent) context.getApplicationContext();
        return component.getAccountApi();
    }

    @Override
    public boolean consume(IntValue value) {
        return false;
    }

    @Override
    public void onSyncState(int state) {

    }

    @Override
    public void onLocalOnly() {

    }

    @Override
    public void onRemoteOnly() {

    }

    @Override
    public void onBothChanged() {

    }

    public void scrollToTop() {

    }

    public void refreshContent() {

    }
}
