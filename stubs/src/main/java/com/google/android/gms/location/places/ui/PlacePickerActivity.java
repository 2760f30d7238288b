/*
 * Stand-in for Google Places (com.google.android.gms.location.places), not the real SDK: the place
 * picker's page, which answers PlacePicker's pick action at once with the device's last known
 * location (the newest of its location providers'), named and addressed by the Geocoder when it
 * knows the place. It answers "cancelled" when the device knows no location.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public class PlacePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location last = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        if (last == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent().putExtra("latitude", last.getLatitude()).putExtra("longitude", last.getLongitude());
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address place = found.get(0);
                result.putExtra("name", place.getFeatureName())
                        .putExtra("address", place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : "");
            }
        } catch (Exception e) {
            // no geocoder answer: the place is its coordinates alone
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
