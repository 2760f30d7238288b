/*
 * Stand-in for Google Places (com.google.android.gms.location.places), not the real SDK: plain.
 * The picker is the activity that answers the pick action (PlacePickerActivity: the last known
 * location) with extras latitude, longitude, name and address (and optionally viewport: south,
 * west, north, east); getPlace reads them back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /** The area the picker opens on; handed to it as the viewport extra. */
        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity) throws com.google.android.gms.common.GooglePlayServicesRepairableException,
                com.google.android.gms.common.GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION).setPackage(activity.getPackageName());
            if (bounds != null) {
                intent.putExtra("viewport", new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude});
            }
            return intent;
        }
    }

    /** The place picked, from the picker's result; null when it carries no coordinates. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        final String name = data.getStringExtra("name"), address = data.getStringExtra("address");
        final double[] box = data.getDoubleArrayExtra("viewport");
        final LatLngBounds viewport = box == null || box.length < 4 ? null
                : new LatLngBounds(new LatLng(box[0], box[1]), new LatLng(box[2], box[3]));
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

            @Override
            public LatLngBounds getViewport() {
                return viewport;
            }
        };
    }
}
