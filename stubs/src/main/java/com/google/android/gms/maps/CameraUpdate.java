/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the real SDK: plain. The map is a
 * view that shows where its camera points and how many markers it holds; no tiles, no network.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both kept as they are when null. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
