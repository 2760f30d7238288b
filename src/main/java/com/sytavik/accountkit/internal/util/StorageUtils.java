/*
 * Reports on primary external storage: whether it is mounted with read-write access, and its
 * absolute path.
 */
package com.sytavik.accountkit.internal.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
