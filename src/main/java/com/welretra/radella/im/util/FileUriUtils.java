package com.welretra.radella.im.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** content: uris for the app's files, through the app's file provider (authority PACKAGE.fileprovider). */
public class FileUriUtils {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
