/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the real SDK: plain. The map is a
 * view that shows where its camera points and how many markers it holds; no tiles, no network.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }
}
