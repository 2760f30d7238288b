/*
 * Shows a map centred on a given position, with one marker carrying the given title. open() routes
 * to "/chat/group/map" with the title and coordinates as extras. onCreate injects those extras
 * into the fields, sets the toolbar title, and then asks for fine or coarse location permission.
 * Only a granted result adds the map fragment; a denial shows a toast and closes the screen.
 * onMapReady sets up the map once, guarded by mapInitialized, and clears the guard again if setup
 * throws.
 */
package com.welretra.radella.ui.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;

public class GoogleMapMarker extends ToolbarActivity implements OnMapReadyCallback {

    // 是否第一次 Call OnMapReady
    private boolean mapInitialized = false;

    public String title;

    public double latitude;

    public double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the toolbar reads title on the next lines, because title is
        // only set from the extras here.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_post_list);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), title);
        GoogleMapMarker that = this;
        // The permission result is handled on the main thread, and its Boolean decides between
        // showing the map and closing the screen.
        requestLocationPermission()
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(this.<Boolean>bindUntilDestroy())
                .subscribe(granted -> that.onPermissionResult(granted));

    }

    private void onPermissionResult(Boolean granted) {
        if (!granted) {
            ToastUtil.showToast(this, R.string.gps_denied);
            finish();
            return;
        }

        showMap();
    }

    /**
     * Looked up and added under the class's simple name, so an existing map fragment is not added
     * a second time. A restored fragment still gets this screen's callback.
     */
    private void showMap() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentByTag(SupportMapFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new SupportMapFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, SupportMapFragment.class.getSimpleName())
                    .commit();
        }
        fragment.getMapAsync(this);
    }

    private Observable<Boolean> requestLocationPermission() {
        PermissionRequester requester = new PermissionRequester(this);
        return requester.requestAnyGranted(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    /**
     * The extra keys must match the ones the injector reads: "title", "latitude" and "longitude".
     */
    public static void open(String title, double lat, double lng) {
        ARouter.getInstance().build("/chat/group/map")
                .withString("title", title)
                .withDouble("latitude", lat)
                .withDouble("longitude", lng)
                .navigation();
    }

    /**
     * setMyLocationEnabled needs location permission. It is only reached after a grant through
     * onPermissionResult, so the lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mapInitialized) {
            return;
        }
        mapInitialized = true;
        try {
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.setTrafficEnabled(false);
            // Limits zoom to between 15 and 20, so the view stays close around the marker.
            googleMap.setMaxZoomPreference(20.0F);
            googleMap.setMinZoomPreference(15.0F);
            googleMap.setMyLocationEnabled(true);

            MarkerOptions options = new MarkerOptions();
            options.position(latLng).draggable(false).visible(true).title(title);

            googleMap.addMarker(options);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        } catch (Exception e) {
            // Clearing the flag lets a later onMapReady callback try the setup again after a
            // failure.
            mapInitialized = false;
            e.printStackTrace();
        }

    }
}
