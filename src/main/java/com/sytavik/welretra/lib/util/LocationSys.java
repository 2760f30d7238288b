/*
 * LocationApi backed by the platform LocationManager. Enabled providers are filtered to passive,
 * network and GPS and registered in that order. The last known location comes synchronously from
 * LocationUtils, and the first onLocationChanged from any provider is taken as the final location.
 */
package com.sytavik.welretra.lib.util;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.sytavik.welretra.util.LocationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSys extends LocationApi {
    private LocationListener listener;
    private Map<String, Integer> providerRank;
    private List<String> providers;

    public LocationSys(Context context, LifecycleOwner owner) {
        super(context, owner);

        this.listener = new SysLocationListener();
        this.providerRank = new HashMap<>();
        // The list order defines the rank used for sorting: passive 0, network 1, GPS 2.
        this.providers = Arrays.asList(LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER);

        for (int i = 0; i < providers.size(); i++)
            providerRank.put(providers.get(i), i);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected boolean requestProviders(Location lastLocation) {
        // Example: enabled [gps, network, passive] sorts to [passive, network, gps]; with a last
        // location GPS is skipped, two providers register and the method returns true.
        List<String> providers = getSortedProviders();

        try {
            getLocationManager().removeUpdates(listener);
        } catch(Exception ex){
            ex.printStackTrace();
        }

        // Each provider is tried on its own so one failure does not block the rest. Updates use a
        // 5000 ms minimum interval and a 20 m minimum distance, and arrive on the calling thread
        // since no looper is given.
        int registered = 0;
        // Attempt to register at least one provider
        for (int i = 0; i < providers.size(); i++) {
            try {
                // Do not request GPS if there is a last location
                if (lastLocation != null && LocationManager.GPS_PROVIDER.equals(providers.get(i)))
                    continue;
                getLocationManager().requestLocationUpdates(providers.get(i), 5000L, 20.0F, listener, null);
                registered++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return registered > 0;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void removeUpdates() {
        getLocationManager().removeUpdates(listener);
    }

    @Override
    void requestLocation() {
        onLocationUpdate(getLastKnownLocation(appContext));
    }

    Location getLastKnownLocation(Context context) {
        return LocationUtils.getBestLastKnownLocation(context);
    }

    private List<String> getSortedProviders() {
        List<String> list = new ArrayList<>(getLocationManager().getProviders(true));
        // retainAll keeps only ranked names, so compareProviders never looks up a missing rank.
        list.retainAll(providers);
        Collections.sort(list, (o1, o2) -> compareProviders(o1, o2));
        return list;
    }

    private int compareProviders(String a, String b) {
        return providerRank.get(a) - providerRank.get(b);
    }

    private class SysLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            onFinalLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
}
