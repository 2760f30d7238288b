/*
 * Stand-in for Google Places (com.google.android.gms.location.places), not the real SDK: plain.
 * The picker is whatever activity answers the pick action with extras latitude, longitude,
 * name and address; getPlace reads them back.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();

    CharSequence getAddress();
}
