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

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target != null ? update.target : target;
        zoom = update.zoom != null ? update.zoom : zoom;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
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
        view.setText(String.format(java.util.Locale.ROOT, "%.5f, %.5f  zoom %.0f  markers %d",
                target.latitude, target.longitude, zoom, markers.size()));
    }
}
