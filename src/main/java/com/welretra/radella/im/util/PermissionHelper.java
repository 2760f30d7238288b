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

    /** Camera, microphone and storage: what picking, shooting and publishing media need. */
    public static String[] requiredPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static String[] voiceCallPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    public static String[] videoCallPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }
}
