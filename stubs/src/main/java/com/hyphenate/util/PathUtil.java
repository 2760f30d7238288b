/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

/** The client's folders for files it makes (image thumbnails and the like). */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File root = new File(System.getProperty("java.io.tmpdir"), "hyphenate");

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** Called by EMClient.init: the folders go under the app's files. */
    public void initDirs(Context context) {
        root = new File(context.getFilesDir(), "hyphenate");
    }

    public File getImagePath() {
        File d = new File(root, "images");
        d.mkdirs();
        return d;
    }
}
