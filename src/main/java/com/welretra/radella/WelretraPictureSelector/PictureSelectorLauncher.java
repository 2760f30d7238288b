/*
 * Opens a media picker for a result once runtime permissions are granted. Both public entry points
 * go through requestPermissionsThenLaunch and startSelector and differ only in plainSelector: true
 * opens the library's PictureSelectorActivity, and false opens WelretraPictureSelectorActivity.
 * Before launching, it prepares the library's picture cache and, when compression is on, the
 * compress directory, which clearCompressCache later empties.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.welretra.radella.im.util.PermissionHelper;
import com.silkroadpk.meelan.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.io.File;

public class PictureSelectorLauncher {
    public static void launchImageSelector(Activity activity, int requestCode) {
        requestPermissionsThenLaunch(activity, null, requestCode, false);
    }

    public static void launchPlainSelector(Activity activity, int requestCode) {
        requestPermissionsThenLaunch(activity, null, requestCode, true);
    }

    /**
     * The activity must be a FragmentActivity because of the cast. The fragment argument is not
     * used here, and startSelector is always given null for it.
     */
    private static void requestPermissionsThenLaunch(Activity activity, Fragment fragment, int requestCode, boolean plainSelector) {
        new com.tbruyelle.rxpermissions2.RxPermissions((android.support.v4.app.FragmentActivity) activity)
                .request(PermissionHelper.requiredPermissions())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object granted) {
                        // Only a granted answer launches the picker, while a denial or any error
                        // ends silently.
                        if ((Boolean) granted) {
                            startSelector(activity, null, requestCode, plainSelector);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void startSelector(Activity activity, Fragment fragment, int requestCode, boolean plainSelector) {
        // A second call within the library's fast-click window is dropped.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }

        Context context;
        // With an activity the application context is used, so the fragment branch is reached only
        // when activity is null.
        if (activity != null) {
            context = activity.getApplicationContext();
        } else {
            context = fragment.getContext();
        }

        com.luck.picture.lib.config.PictureSelectionConfig config = com.luck.picture.lib.config.PictureSelectionConfig.getInstance();
        // The picture cache path is set only once, while PictureFileUtils.cachePath is still empty.
        ensurePictureCacheDir(context);
        // The compress directory is created and assigned only when config.isCompress is set.
        if (config.isCompress) {
            config.compressSavePath = getCompressDir(context, true);
        }

        Class targetClazz = plainSelector ? PictureSelectorActivity.class : WelretraPictureSelectorActivity.class;
        Intent intent = new Intent(activity, targetClazz);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // The enter animation is applied on the activity even when a fragment starts the picker.
        activity.overridePendingTransition(R.anim.a5, 0);
    }

    public static void clearCompressCache(Context context) {
        // mkdir is false, so clearing never creates the directory, and a missing directory is left
        // alone.
        deleteFiles(getCompressDir(context, false));
    }

    /**
     * Only direct children are deleted, because File.delete removes a subdirectory only when it is
     * already empty.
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
        return getCacheDir(context, "/compress_dir/", mkdir);
    }

    private static void ensurePictureCacheDir(Context context) {
        if (TextUtils.isEmpty(PictureFileUtils.cachePath)) {
            PictureFileUtils.cachePath = getCacheDir(context, "/picture_cache/", true);
        }
    }

    /**
     * subdir is appended to the base path as text, so a base of /x/cache with /compress_dir/ gives
     * /x/cache/compress_dir/.
     */
    private static String getCacheDir(Context context, String subdir, boolean mkdir) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache dir is used then.
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null) {
            baseDir = context.getCacheDir();
        }
        String path = baseDir + subdir;
        ensureDir(path, mkdir);
        return path;
    }

    /**
     * With mkdir false the path is returned whether or not it exists, and with true mkdirs also
     * creates missing parents.
     */
    private static void ensureDir(String dir, boolean mkdir) {
        File f = new File(dir);
        if (!f.exists() && mkdir) {
            f.mkdirs();
        }
    }
}
