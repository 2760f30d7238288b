/*
 * Stand-in for Google Places (com.google.android.gms.location.places), not the real SDK: plain.
 * The picker is whatever activity answers the pick action with extras latitude, longitude,
 * name and address; getPlace reads them back.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();

    CharSequence getAddress();

    /** The area the place covers; null when the picker gave none. */
    LatLngBounds getViewport();
}
