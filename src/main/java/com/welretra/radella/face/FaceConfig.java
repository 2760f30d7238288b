package com.welretra.radella.face;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Shared recording and prop settings held in static fields.
 */
public class FaceConfig {
    public static int sampleRate = 16000;
    public static int videoWidth = 540;
    public static int videoHeight = 960;
    /**
     * 30 * 60 * 1000 = 1,800,000.
     */
    public static int maxDuration = 30 * 60 * 1000;

    /**
     * Ends with a separator, so file names can be appended directly.
     */
    public static String getPropDir(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "face" + File.separator + "prop" + File.separator;
    }

    public static String[] propNames;

    /**
     * Folder, under external storage, where the picture picker's camera tile saves its shots.
     */
    public static String outputPath = File.separator + "sampleapp";
}
