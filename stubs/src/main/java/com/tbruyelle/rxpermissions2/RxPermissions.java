/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): asks for runtime
 * permissions through a headless support Fragment added to the Activity and emits the answers
 * that onRequestPermissionsResult brings. The fragment is added when this object is made, on the
 * main thread where the app makes it; requests may then come from any thread. Only the members
 * the app calls.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import io.reactivex.Observable;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final RxPermissionsFragment fragment;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = fragment();
    }

    /** With logging on, each permission asked is written to the log. */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** One Boolean: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return !list.isEmpty();
        });
    }

    /** One Permission per asked permission, in the order asked. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (logging) {
                    Log.d(TAG, "Requesting permission " + name);
                }
                if (isGranted(name)) {
                    results.add(Observable.just(new Permission(name, true, false)));
                } else {
                    results.add(fragment.observe(name));
                    ask.add(name);
                }
            }
            if (!ask.isEmpty()) {
                fragment.requestPermissions(ask.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
            }
            return Observable.concat(results);
        });
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
