/*
 * Runtime permission requests exposed as RxJava Observables of one Boolean, subscribed and
 * observed on the main thread.
 */
package com.sytavik.welretra.lib.util;

import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;

import java.util.List;

/**
 * Wraps com.tbruyelle.rxpermissions2.RxPermissions for a FragmentActivity; the instance is created on the first request.
 */
public class PermissionRequester {
    private FragmentActivity activity;
    private com.tbruyelle.rxpermissions2.RxPermissions rxPermissions;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    private com.tbruyelle.rxpermissions2.RxPermissions getRxPermissions() {
        if (rxPermissions == null)
            rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);

        return rxPermissions;
    }

    /**
     * requestEach emits one Permission per name, and buffer(permissions.length) gathers them into
     * one list, so the result is true when at least one permission was granted.
     */
    public Observable<Boolean> requestAnyGranted(String... permissions) {
        return getRxPermissions()
                .requestEach(permissions)
                .buffer(permissions.length)
                .map(list -> anyGranted(list))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Returns true as soon as one entry has granted set; an empty list gives false.
     */
    private static Boolean anyGranted(List<com.tbruyelle.rxpermissions2.Permission> permissionList) {
        for (com.tbruyelle.rxpermissions2.Permission permission : permissionList) {
            if (permission.granted)
                return true;
        }
        return false;
    }

    /**
     * RxPermissions.request combines the results into one Boolean that is true only when every
     * permission is granted.
     */
    public Observable<Boolean> requestAllGranted(String... permissions) {
        return getRxPermissions()
                .request(permissions)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
