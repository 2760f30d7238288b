package com.welretra.radella.WelretraPictureSelector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's media store for tests (Robolectric has none): files written to the device's
 * storage and their rows, as the system's media provider lists them (images, video, audio), in a
 * table that the queries' selections and orders run on.
 */
public final class DeviceMedia extends ContentProvider {
    private static DeviceMedia installed;
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private long added = 1000;

    private DeviceMedia() {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, mime_type TEXT, duration INTEGER,"
                + " date_added INTEGER, _size INTEGER, is_music INTEGER, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " title TEXT, artist TEXT, album TEXT, _display_name TEXT)");
    }

    /** A new, empty media store on this device, whose shared storage is mounted. */
    public static DeviceMedia install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceMedia media = new DeviceMedia();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        installed = media;
        return media;
    }

    /** Where the file stands among the listed files of its kind, newest first as the pickers list them. */
    public static int indexOf(File file) {
        String[] path = {file.getAbsolutePath(), file.getAbsolutePath()};
        try (Cursor c = installed.db.rawQuery("SELECT COUNT(*) FROM files WHERE kind = (SELECT kind FROM files WHERE _data = ?)"
                + " AND date_added > (SELECT date_added FROM files WHERE _data = ?)", path)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Writes a file of these bytes in the device's DCIM folder and lists it; returns its path. */
    public String add(String name, String mimeType, long durationMs, byte[] content) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return add(file, mimeType, durationMs);
    }

    /** Lists a file that is on the device, as the newest; returns its path. */
    public String add(File file, String mimeType, long durationMs) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("kind", mimeType.substring(0, mimeType.indexOf('/')));
        row.put("_data", file.getAbsolutePath());
        row.put("mime_type", mimeType);
        row.put("duration", durationMs);
        row.put("date_added", added++);
        row.put("_size", file.length());
        row.put("is_music", mimeType.startsWith("audio") ? 1 : 0);
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("artist", "unknown");
        row.put("album", "unknown");
        row.put("_display_name", name);
        db.insert("files", null, row);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // content://media/external/{images,video,audio}/media
        String kind = uri.getPathSegments().get(1);
        String[] kindArgs = new String[(args == null ? 0 : args.length) + 1];
        kindArgs[0] = kind.equals("images") ? "image" : kind;
        if (args != null) {
            System.arraycopy(args, 0, kindArgs, 1, args.length);
        }
        return db.query("files", projection, "kind = ?" + (selection == null ? "" : " AND (" + selection + ")"), kindArgs, null, null, sortOrder);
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
