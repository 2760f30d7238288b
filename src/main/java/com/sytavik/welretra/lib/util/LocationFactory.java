/*
 * Holds the update type posted by LocationApi and factories for it; both factory methods return a
 * LocationSys.
 */
package com.sytavik.welretra.lib.util;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.location.Location;

public class LocationFactory {

    public static class LocationUpdate {
        // 0 no permission, 1 location update, 2 locating, 3 final location, 4 timeout, 5 providers disabled
        public int status;
        public Location location;
    }

    public static LocationApi createLocationApi(Context context, LifecycleOwner owner) {
        return new LocationSys(context, owner);
    }

    public static LocationApi createFallbackLocationApi(Context context, LifecycleOwner owner) {
        return new LocationSys(context, owner);
    }
}
