/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the real SDK: plain. The map is a
 * view that shows where its camera points and how many markers it holds; no tiles, no network.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float minZoom = 2;
    private float maxZoom = 21;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target != null ? update.target : target;
        zoom = update.zoom != null ? update.zoom : zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        show();
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /** Shows the device's place on the map; the caller must hold a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        show();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        // an invisible marker is held but not shown
        if (options.isVisible()) markers.add(marker);
        show();
        return marker;
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    private void show() {
        view.setText(String.format(java.util.Locale.ROOT, "%.5f, %.5f  zoom %.0f  markers %d%s%s",
                target.latitude, target.longitude, zoom, markers.size(),
                myLocationEnabled ? "  my location" : "", trafficEnabled ? "  traffic" : ""));
    }
}
