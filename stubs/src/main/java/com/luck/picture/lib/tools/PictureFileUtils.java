/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. cachePath is the picture cache folder that
 * the app sets (a field of the build the app used).
 */
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public class PictureFileUtils {
    public static String cachePath = "";

    /**
     * A new file for the camera: in outputCameraPath when given, else the app's external
     * DCIM folder (or its files folder without external storage). type 2 makes a video.
     */
    public static File createCameraFile(Context context, int type, String outputCameraPath, String format) {
        File dir;
        if (!TextUtils.isEmpty(outputCameraPath)) {
            dir = new File(outputCameraPath);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (dir == null) dir = context.getFilesDir();
        }
        dir.mkdirs();
        boolean video = type == PictureMimeType.ofVideo();
        String suffix = TextUtils.isEmpty(format) ? (video ? ".mp4" : ".JPEG") : format;
        return new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + suffix);
    }
}
