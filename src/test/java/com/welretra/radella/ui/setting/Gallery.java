package com.welretra.radella.ui.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's gallery as MediaStore lists it: one JPEG picture in the app's external files. */
final class Gallery extends ContentProvider {
    File picture;

    /** The gallery with a red 600 x 600 picture. */
    static Gallery of(Context context) throws IOException {
        Gallery gallery = new Gallery();
        gallery.picture = new File(context.getExternalFilesDir(null), "picture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(gallery.picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        return gallery;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {picture.getAbsolutePath(), "image/jpeg"});
        return cursor;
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
