package com.welretra.radella.im.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's media store (images and videos on the phone), which Robolectric does not have: what the picker page lists. */
public class Gallery extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>();
    private static Object device;

    /** A file on the phone, newest first, with its mime type and (videos) duration in ms. */
    public static void add(File file, String mimeType, long duration) {
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        }
        rows.add(0, new Object[] {file.getAbsolutePath(), mimeType, duration});
    }

    /** Where file stands among the files of its kind. */
    static int indexOf(File file) {
        String kind = null;
        for (Object[] r : rows) {
            kind = r[0].equals(file.getAbsolutePath()) ? ((String) r[1]).split("/")[0] : kind;
        }
        int i = 0;
        for (Object[] r : rows) {
            if (r[0].equals(file.getAbsolutePath())) {
                return i;
            }
            i += ((String) r[1]).startsWith(kind) ? 1 : 0;
        }
        return -1;
    }

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String kind = uri.getPathSegments().contains("video") ? "video/" : "image/";
        MatrixCursor c = new MatrixCursor(projection);
        for (Object[] r : rows) {
            if (((String) r[1]).startsWith(kind)) {
                c.addRow(projection.length == 3 ? r : new Object[] {r[0], r[1]});
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
