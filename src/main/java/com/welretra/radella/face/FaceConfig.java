/*
 * Mutable static settings shared by the face capture code: a 16000 sample rate, a 540x960 video
 * size, a maximum duration of 30*60*1000 = 1,800,000 ms, and storage paths.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FaceConfig {
    public static int sampleRate = 16000;
    public static int videoWidth = 540;
    public static int videoHeight = 960;
    public static int maxDuration = 30 * 60 * 1000;

    public static String getPropDir(Context context) {
        // Ends with a separator so callers can append a file name directly.
        return Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "face" + File.separator + "prop" + File.separator;
    }

    public static String[] propNames;

    /**
     * Where the camera writes photos and videos: the public DCIM/Camera folder.
     */
    public static String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator + "Camera" + File.separator;
}
