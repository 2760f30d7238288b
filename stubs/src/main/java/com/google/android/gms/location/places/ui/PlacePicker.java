/*
 * Stand-in for Google Places (com.google.android.gms.location.places), not the real SDK: plain.
 * The picker is whatever activity answers the pick action with extras latitude, longitude,
 * name and address; getPlace reads them back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(ACTION).setPackage(activity.getPackageName());
        }
    }

    /** The place picked, from the picker's result; null when it carries no coordinates. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        final String name = data.getStringExtra("name"), address = data.getStringExtra("address");
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name == null ? "" : name;
            }

            @Override
            public CharSequence getAddress() {
                return address == null ? "" : address;
            }
        };
    }
}
