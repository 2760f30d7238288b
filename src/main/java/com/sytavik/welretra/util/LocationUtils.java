/*
 * Location helpers: reverse geocoding to a street name, permission checks, and reading the last
 * known location from the best enabled provider. Failures are swallowed, so callers get an empty
 * string or null instead of an exception.
 */
package com.sytavik.welretra.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks the Geocoder for up to five addresses and returns the first thoroughfare, or the
     * sub-locality of an address without one; addresses with neither are skipped. An exception, no
     * results or no usable field all give an empty string.
     */
    public static String getStreetName(Context context, Location location) {
        try {
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            List<Address> list = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            if (list != null && list.size() > 0) {
                for (Address add : list) {
                    String addressLine = add.getThoroughfare();
                    if (TextUtils.isEmpty(addressLine)) {
                        addressLine = add.getSubLocality();
                        if (TextUtils.isEmpty(addressLine)) {
                            continue;
                        }
                    }
                    return addressLine;
                }
            }
        } catch (Exception e) {
        }
        // No Address data
        return "";
    }

    private static boolean hasPermission(Context context, String permission) {
        return android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either fine or coarse permission is enough.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * acc is a Criteria accuracy constant; extra cost is allowed and low power is required.
     */
    public static Criteria buildCriteria(int acc) {
        Criteria ct = new Criteria();
        ct.setAccuracy(acc);
        ct.setCostAllowed(true);
        ct.setPowerRequirement(Criteria.POWER_LOW);
        return ct;
    }

    /**
     * to obtain last known location, try a fine accuracy provider first, if NOT available, try a coarse one
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLastKnownLocation(Context context) {
        // Returns null without either location permission, before the LocationManager is touched.
        if (!hasLocationPermission(context)) {
            return null;
        }
        try {
            Location loc = null;
            LocationManager lm = getLocationManager(context);
            // enabledOnly is true, so only providers that are currently enabled are considered. A
            // fine provider with no cached fix still falls through to the coarse search.
            String gpsProvider = lm.getBestProvider(buildCriteria(Criteria.ACCURACY_FINE), true);
            if (!TextUtils.isEmpty(gpsProvider)) {
                loc = lm.getLastKnownLocation(gpsProvider);
            }
            if (loc != null) {
                return loc;
            }

            String provider = lm.getBestProvider(buildCriteria(Criteria.ACCURACY_COARSE), true);
            if (TextUtils.isEmpty(provider)) {
                return null;
            }
            loc = lm.getLastKnownLocation(provider);
            return loc;
        } catch (Exception e) {
        }
        return null;
    }
}
