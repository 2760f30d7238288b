package com.welretra.radella.WelretraPictureSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.k;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.i.c_2;
import com.luck.picture.lib.i.e_2;
import com.welretra.radella.im.util.PermissionHelper;
import com.silkroadpk.meelan.R;

import io.b.b.b_2;
import io.b.t;

import java.io.File;

public class PictureSelectorLauncher {
    public static void launchImageSelector(Activity activity, int requestCode) {
        requestPermissionsThenLaunch(activity, null, requestCode, false);
    }

    public static void launchPlainSelector(Activity activity, int requestCode) {
        requestPermissionsThenLaunch(activity, null, requestCode, true);
    }

    /**
     * The selector starts only when the permissions are granted. A denial or an error does
     * nothing.
     */
    private static void requestPermissionsThenLaunch(Activity activity, k fragment, int requestCode, boolean plainSelector) {
        new com.d.a.b_2(activity)
                .c(PermissionHelper.requiredPermissions())
                .b(io.b.h.a_2.b())
                .a(io.b.a.b.a_2.a())
                .b(new t() {
                    @Override
                    public void a(b_2 d) {

                    }

                    @Override
                    public void a_(Object granted) {
                        if ((Boolean) granted) {
                            startSelector(activity, null, requestCode, plainSelector);
                        }
                    }

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void x_() {

                    }
                });
    }

    private static void startSelector(Activity activity, k fragment, int requestCode, boolean plainSelector) {
        if (c_2.a()) {
            return;
        }

        Context context;
        if (activity != null) {
            context = activity.getApplicationContext();
        } else {
            context = fragment.n();
        }

        com.luck.picture.lib.d.b_2 config = com.luck.picture.lib.d.b_2.a();
        // The picture cache path is set only once, while e_2.a is still empty.
        ensurePictureCacheDir(context);
        // The compress directory is created and assigned only when config.y is set.
        if (config.y) {
            config.d = getCompressDir(context, true);
        }

        Class targetClazz = plainSelector ? PictureSelectorActivity.class : WelretraPictureSelectorActivity.class;
        Intent intent = new Intent(activity, targetClazz);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // The transition is applied through activity, so activity must be non-null even when a
        // fragment is given.
        activity.overridePendingTransition(R.anim.a5, 0);
    }

    public static void clearCompressCache(Context context) {
        deleteFiles(getCompressDir(context, false));
    }

    /**
     * Deletes only the directory's direct children. Non-empty subdirectories stay, because
     * File.delete fails on them.
     */
    private static void deleteFiles(String path) {
        File f = new File(path);
        if (f.exists()) {
            File[] file = f.listFiles();
            for (File f_children : file) {
                f_children.delete();
            }
        }
    }

    private static String getCompressDir(Context context, boolean mkdir) {
        // Called with mkdir false when clearing, so a missing directory is not created just to be
        // emptied.
        return getCacheDir(context, "/compress_dir/", mkdir);
    }

    private static void ensurePictureCacheDir(Context context) {
        if (TextUtils.isEmpty(e_2.a)) {
            e_2.a = getCacheDir(context, "/picture_cache/", true);
        }
    }

    private static String getCacheDir(Context context, String subdir, boolean mkdir) {
        // getExternalCacheDir returns null when external storage is unavailable, and concatenation
        // then yields "null/compress_dir/".
        String path = context.getExternalCacheDir() + subdir;
        ensureDir(path, mkdir);
        return path;
    }

    private static void ensureDir(String dir, boolean mkdir) {
        File f = new File(dir);
        // mkdirs also creates missing parents; its result is not checked.
        if (!f.exists() && mkdir) {
            f.mkdirs();
        }
    }
}
