package com.welretra.radella.im.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.sytavik.welretra.lib.util.PermissionRequester;

import io.reactivex.Observable;

/** The runtime permissions that IM features need, and asking for them. */
public class PermissionHelper {
    /** Asks for all of permissions; emits whether all were granted. */
    public static Observable<Boolean> requestPermissions(Activity activity, String[] permissions) {
        return new PermissionRequester((FragmentActivity) activity).requestAllGranted(permissions);
    }

    /** The same request under the names the media pages call. */
    public static Observable<Boolean> request(Activity activity, String[] permissions) {
        return requestPermissions(activity, permissions);
    }

    public static Observable<Boolean> requestPermission(Activity activity, String[] permissions) {
        return requestPermissions(activity, permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String[] getRecordPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * Camera, microphone and storage: what the face camera needs, and so the pickers and music
     * pages that lead to it. permissions() and getPermissions() are the same list.
     */
    public static String[] requiredPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] permissions() {
        return requiredPermissions();
    }

    public static String[] getPermissions() {
        return requiredPermissions();
    }

    public static String[] voiceCallPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    public static String[] videoCallPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }
}
