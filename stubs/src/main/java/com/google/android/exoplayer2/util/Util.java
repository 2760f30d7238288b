/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Content types, user agent, storage permission.
 */
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    private Util() {
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mpd")) return C.TYPE_DASH;
        if (fileName.endsWith(".m3u8")) return C.TYPE_HLS;
        if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9.6";
    }

    /** Asks for storage reading when a file URI needs it; true while the request is pending. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        if (Build.VERSION.SDK_INT < 23) return false;
        for (Uri uri : uris) {
            if ("file".equals(uri.getScheme())
                    && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
    }
}
