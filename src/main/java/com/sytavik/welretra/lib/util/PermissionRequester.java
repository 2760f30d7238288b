package com.sytavik.welretra.lib.util;

import android.support.v4.app.FragmentActivity;

import io.b.n;

import java.util.List;

/**
 * Wraps com.d.a.b_2 for a FragmentActivity; the instance is created on the first request.
 */
public class PermissionRequester {
    private FragmentActivity activity;
    private com.d.a.b_2 rxPermissions;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    private com.d.a.b_2 getRxPermissions() {
        if (rxPermissions == null)
            rxPermissions = new com.d.a.b_2(activity);

        return rxPermissions;
    }

    /**
     * permissions.length is passed with the request, and each emitted list is reduced to one
     * Boolean by anyGranted.
     */
    public n<Boolean> requestAnyGranted(String... permissions) {
        return getRxPermissions()
                .d(permissions)
                .a(permissions.length)
                .c(list -> anyGranted(list))
                .b(io.b.a.b.a_2.a())
                .a(io.b.a.b.a_2.a());
    }

    /**
     * Returns true as soon as one entry has b set; an empty list gives false.
     */
    private static Boolean anyGranted(List<com.d.a.a_2> permissionList) {
        for (com.d.a.a_2 permission : permissionList) {
            if (permission.b)
                return true;
        }
        return false;
    }

    public n<Boolean> requestAllGranted(String... permissions) {
        return getRxPermissions()
                .c(permissions)
                .b(io.b.a.b.a_2.a())
                .a(io.b.a.b.a_2.a());
    }
}
