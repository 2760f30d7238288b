/*
 * Shows a map centred on a location passed in the launching intent. onCreate reads optional
 * latitude and longitude extras and asks the map fragment for its map asynchronously. onMapReady
 * then sets the first zoom, drops a marker and centres the camera when a location was supplied.
 */
package com.welretra.radella.im.chat.assist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welretra.radella.im.R;

public class GoogleMapsActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps2);

        Intent intent = getIntent();
        // Both extras must be present, so a lone latitude or longitude leaves location null and
        // the map opens with no marker.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
             location = new LatLng(intent.getDoubleExtra("latitude", 0),
                        intent.getDoubleExtra("longitude", 0));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so location must already be set by this point.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The zoom is applied only on the first callback, while map is still null, so later
        // callbacks do not reset a zoom the user chose.
        if (map == null) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
        }
        map = googleMap;
        if (location != null) {
            map.addMarker(new MarkerOptions().position(location));
            // newLatLng keeps the zoom level, so the first callback shows the marker at zoom 17.
            map.moveCamera(CameraUpdateFactory.newLatLng(location));
        }

    }
}
