/*
 * Lifecycle-bound location lookup that publishes LocationFactory.LocationUpdate values through one
 * LiveData. startLocating arms it; start, which also runs on each ON_RESUME, checks providers and
 * permission, asks the subclass for a last known location, posts a locating status, registers
 * providers and schedules a timeout. Subclasses report interim fixes through onLocationUpdate and
 * the result through onFinalLocation, which stops updates and ends the session until restart.
 * ON_STOP and ON_DESTROY remove updates and cancel the timer.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sytavik.welretra.util.LocationUtils;

import java.util.concurrent.TimeUnit;

@SuppressLint("MissingPermission")
public abstract class LocationApi implements LifecycleObserver {
    /**
     * Flags shared by start, the subclass callbacks and reset. resultDelivered ends a session,
     * errorSent and unavailableReported make their statuses one-shot, locationReceived stops
     * repeat last-known requests, and timeoutScheduled guards the timer.
     */
    private boolean startRequested = false;
    private boolean resultDelivered = false;
    private boolean locationReceived = false;
    private boolean errorSent = false;
    private boolean unavailableReported = false;
    private boolean timeoutScheduled = false;

    private io.reactivex.disposables.Disposable timeoutTimer;
    private Location lastLocation;
    private LocationManager locationManager;

    private LifecycleOwner owner;

    protected Context appContext;
    private MutableLiveData<LocationFactory.LocationUpdate> resultLiveData;

    /**
     * Registers as an observer at once, so lifecycle events call start and stop from here on;
     * start still does nothing until startLocating sets startRequested.
     */
    LocationApi(Context context, LifecycleOwner owner) {
        appContext = context.getApplicationContext();
        this.owner = owner;
        resultLiveData = new MutableLiveData<>();

        owner.getLifecycle().addObserver(this);
    }

    public LiveData<LocationFactory.LocationUpdate> getLocationResult() {
        return resultLiveData;
    }

    public void startLocating() {
        startRequested = true;
        start();
    }

    /**
     * Stops and clears every flag before starting, so statuses already reported once can be
     * reported again; lastLocation is kept.
     */
    public void restart(){
        reset();
        startLocating();
    }

    private void reset() {
        stop();
        resultDelivered = false;
        timeoutScheduled = false;
        errorSent = false;
        locationReceived = false;
        unavailableReported = false;
    }

    private void postStatus(int status) {
        // Only the first of status 0 or 5 is posted per session; a later failure is dropped until
        // reset.
        if (errorSent)
            return;
        errorSent = true;
        LocationFactory.LocationUpdate update = new LocationFactory.LocationUpdate();
        update.status = status;
        resultLiveData.postValue(update);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void start() {
        // Prevent unwanted start
        if (!startRequested)
            return;

        if (resultDelivered)
            return;
        // Guards the direct startLocating path: if called before the owner is resumed, it returns
        // and the ON_RESUME callback starts it later.
        if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            return;

        if (!isAnyProviderEnabled()) {
            // providers disabled
            postStatus(5);
            return;
        }

        if (!LocationUtils.hasLocationPermission(appContext)) {
            // no permission
            postStatus(0);
            return;
        }
        // requestIfNoFix may already deliver status 1 synchronously, while status 2 goes through
        // postValue, which reaches observers later on the main thread.
        requestIfNoFix();
        postUnavailable();

        // A true result means at least one provider registered and gives a 20-second timeout;
        // false gives 5 seconds, so a failed registration times out fast.
        boolean allAccessEnabled = requestProviders(lastLocation);

        // stop clears timeoutScheduled, so each resume after a stop schedules a fresh timer, while
        // a running timer is not doubled.
        if (timeoutScheduled == false) {
            timeoutScheduled = true;
            timeoutTimer = io.reactivex.Completable.timer(allAccessEnabled ? 20L : 5L, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> this.onTimeout());
        }
    }

    /**
     * Runs on the main thread through observeOn; it posts status 4 unless a final location already
     * arrived, then removes updates.
     */
    private void onTimeout() {
        timeoutScheduled = false;
        postTimeout();
        stop();
    }


    LocationManager getLocationManager() {
        if (locationManager == null)
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }

    private boolean isAnyProviderEnabled() {
        return (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) || getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private void postUnavailable() {
        if (unavailableReported)
            return;

        unavailableReported = true;

        LocationFactory.LocationUpdate update = new LocationFactory.LocationUpdate();
        update.status = 2;
        resultLiveData.postValue(update);
    }

    private void postTimeout() {
        if (resultDelivered)
            return;

        LocationFactory.LocationUpdate update = new LocationFactory.LocationUpdate();
        update.status = 4;
        resultLiveData.setValue(update);

    }

    abstract void requestLocation();

    abstract boolean requestProviders(Location lastLocation);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        // The timer is disposed only when scheduled; removeUpdates runs either way.
        if (timeoutScheduled) {
            timeoutTimer.dispose();
            timeoutScheduled = false;
        }
        removeUpdates();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stopForever() {
        stop();
    }

    private void requestIfNoFix() {
        if (!locationReceived && !resultDelivered) {
            requestLocation();
        }
    }

    abstract void removeUpdates();

    void onLocationUpdate(Location location) {
        // Set before the resultDelivered check and even for a null location, so requestIfNoFix
        // never asks again in this session.
        locationReceived = true;

        // Ignore updates once a result was delivered.
        if (resultDelivered)
            return;

        // Stored for the next requestProviders call; LocationSys, for example, then skips GPS.
        this.lastLocation = location;

        LocationFactory.LocationUpdate update = new LocationFactory.LocationUpdate();
        update.status = 1;
        update.location = location;
        resultLiveData.setValue(update);
    }

    void onFinalLocation(Location location) {
        // Ignore updates once a result was delivered.
        if (resultDelivered)
            return;

        // A null final location is ignored, and updates keep running until one arrives or the
        // timeout fires.
        if (location != null) {
            stop();
            resultDelivered = true;

            LocationFactory.LocationUpdate update = new LocationFactory.LocationUpdate();
            update.status = 3;
            update.location = location;
            resultLiveData.setValue(update);
        }
    }
}
