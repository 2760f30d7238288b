/*
 * LocationApi backed by the fused location provider. The last known location comes asynchronously
 * from getLastLocation, and each fused result goes to onFinalLocation, so the first non-null fix
 * ends the session.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationGms extends LocationApi {
    private FusedLocationProviderClient client;
    private LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            onFinalLocation(result.getLastLocation());
        }
    };

    private FusedLocationProviderClient getClient() {
        if (client == null)
            client = LocationServices.getFusedLocationProviderClient(appContext);
        return client;
    }

    @SuppressLint("MissingPermission")
    @Override
    boolean requestProviders(Location lastLocation) {
        try {
            // Removing the callback first keeps repeated start calls from stacking registrations.
            // Any exception makes the method return false, which LocationApi turns into a 5-second
            // timeout.
            getClient().removeLocationUpdates(callback);

            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setInterval(5000L);
            request.setFastestInterval(3000L);

            // Results are delivered on the calling thread's looper.
            Looper looper = Looper.myLooper();

            getClient().requestLocationUpdates(request, callback, looper);

            // Without a last location, the same request object is switched to high accuracy and
            // registered again with the same callback.
            if (lastLocation==null) {
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                getClient().requestLocationUpdates(request, callback, looper);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    void removeUpdates() {
        try {
            getClient().removeLocationUpdates(callback);
        } catch (Exception ignored) {

        }
    }

    @SuppressLint("MissingPermission")
    @Override
    void requestLocation() {
        getClient().getLastLocation().addOnCompleteListener(task -> this.onTaskResult(task));
    }

    /**
     * getResult throws when the task failed; the catch then reports null, which still marks a
     * location as received in LocationApi.
     */
    private void onTaskResult(com.google.android.gms.tasks.Task<Location> task) {
        try {
            onLocationUpdate(task.getResult());
        } catch (Exception ex) {
            onLocationUpdate(null);
        }
    }

    protected LocationGms() {
        super(null, null);
    }
}
