package com.welretra.radella.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The file behind a picked uri. */
public class FilePathUtils {
    /**
     * A file: uri gives its path; a content: uri is copied into the cache under its display name
     * and that copy's path is returned. null when the uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "picked-" + System.currentTimeMillis();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = new File(c.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            ImLog.error("FilePathUtils", "no name for " + uri + ": " + e);
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            ImLog.error("FilePathUtils", "cannot read " + uri + ": " + e);
            return null;
        }
    }
}
