/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the real SDK: plain. The map is a
 * view that shows where its camera points and how many markers it holds; no tiles, no network.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
