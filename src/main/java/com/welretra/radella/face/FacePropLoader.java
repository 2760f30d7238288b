/*
 * Reads face-effect packages into byte arrays and passes them to the faceunity wrapper for setup,
 * the animation model, extended AR data or item creation. The packages come from the app's assets
 * under "face/" or from the prop directory given by FaceConfig.getPropDir. Each loader catches and
 * prints every exception, so a failure shows only as a missing side effect, a 0 handle or a null
 * string. createPropItem sends a PropInfo to the asset path when isLocal is set and to the
 * downloaded file otherwise. needsDownload and isPropDownloaded inspect that same downloaded path,
 * getPropDir plus filename.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.util.Log;

import com.faceunity.wrapper.faceunity;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.face.digest.DigestBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FacePropLoader {
    private static final String TAG = "com.welretra.radella.face.g";

    /**
     * Hands the bytes of face/v3.bundle to fuSetup, with the array returned by
     * DigestBlob.recoverBlob as its third argument, then logs how many bytes the read returned.
     */
    public static void loadV3Bundle(Context context) {
        try {

            InputStream inputStream = context.getAssets()
                    .open("face/v3.bundle");
            byte[] buffer = new byte[inputStream.available()];
            int len = inputStream.read(buffer);
            inputStream.close();

            faceunity.fuSetup(buffer, null, DigestBlob.recoverBlob());
            Log.i(TAG, "fuSetup v3 len " + len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes face/anim_model.bundle to fuLoadAnimModel; nothing is returned, and errors are only
     * printed.
     */
    public static void loadAnimModel(Context context) {
        try {
            InputStream inputStream = context.getAssets()
                    .open("face/anim_model.bundle");
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();

            faceunity.fuLoadAnimModel(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for face/ardata_ex.bundle, which is handed to fuLoadExtendedARData.
     */
    public static void loadExtendedArData(Context context) {
        try {
            InputStream inputStream = context.getAssets()
                    .open("face/ardata_ex.bundle");
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();

            faceunity.fuLoadExtendedARData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the item handle from fuCreateItemFromPackage, or the initial 0 if opening or reading
     * the asset throws.
     */
    public static int loadBeautificationItem(Context context) {
        int targetId = 0;
        try {
            InputStream inputStream = context.getAssets()
                    .open("face/face_beautification.bundle");
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();

            targetId = faceunity.fuCreateItemFromPackage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetId;
    }


    public static int createPropItem(Context context, PropInfo info) {
        if(info.isLocal) {
           return createAssetPropItem(context, info);
        }
        else {
            return createDownloadedPropItem(context, info);
        }
    }

    /**
     * Local props never need a download. For a remote prop the answer is true when the file is
     * missing or its length differs from info.filesize, and in the second case the file is also
     * deleted; e.g. filesize 2048 with 2000 bytes on disk deletes the file and returns true.
     */
    public static boolean needsDownload(Context context, PropInfo info) {
        if(info.isLocal) {
            return false;
        }
        String filePath = FaceConfig.getPropDir(context) + info.filename;
        File rf = new File(filePath);
        if(!rf.exists()) {
            return true;
        }
        else if(rf.length() != info.filesize) {
            rf.delete();
            return true;
        }

        return false;
    }

    /**
     * Applies the same existence and size checks as needsDownload, returning 0 instead of true and
     * deleting a wrongly sized file, then builds the item from the file's bytes.
     */
    private static int createDownloadedPropItem(Context context, PropInfo info) {
        int handle = 0;


        String filePath = FaceConfig.getPropDir(context) + info.filename;

        try {
            File rf = new File(filePath);
            if(!rf.exists()) {
                Log.e("Welretra", "Unfind Prop FILE: " + info.filename);
                return 0;

            }
            else if(rf.length() != info.filesize) {
                Log.e("Welretra", "invalid Prop FILE: " + info.filename);
                rf.delete();
                return 0;
            }

            InputStream inputStream = new FileInputStream(new File(filePath));
            byte[] data = new byte[inputStream.available()];
            int len = inputStream.read(data);
            Log.e(TAG, "effect len " + len);
            inputStream.close();
            handle = faceunity.fuCreateItemFromPackage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * Local props are read from the assets at "face/" plus info.filename.
     */
    private static int createAssetPropItem(Context context, PropInfo info) {
        int handle = 0;

        try {
            InputStream inputStream = context.getAssets()
                    .open("face/" + info.filename);
            byte[] data;
            data = new byte[inputStream.available()];
            int len = inputStream.read(data);
            Log.e(TAG, "effect len " + len);
            inputStream.close();

            handle = faceunity.fuCreateItemFromPackage(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return handle;
    }


    /**
     * Same as createAssetPropItem, but takes the asset name directly instead of a PropInfo.
     */
    public static int createAssetItem(Context context, String fileName) {
        int handle = 0;

        try {
            InputStream inputStream = context.getAssets()
                    .open("face/" + fileName);
            byte[] data;
            data = new byte[inputStream.available()];
            int len = inputStream.read(data);
            Log.e(TAG, "effect len " + len);
            inputStream.close();

            handle = faceunity.fuCreateItemFromPackage(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return handle;
    }


    /**
     * Decodes face/face_prop_config_file_cn.json as UTF-8; the result stays null when the asset
     * cannot be opened or read.
     */
    public static String loadPropConfigJson(Context context) {
        String propConfigJson = null;

        try {
            InputStream inputStream = context.getAssets()
                    .open("face/face_prop_config_file_cn.json");
            byte[] data;
            data = new byte[inputStream.available()];
            int len = inputStream.read(data);
            Log.e(TAG, "effect len " + len);
            inputStream.close();
            propConfigJson = new String(data, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return propConfigJson;
    }

    /**
     * Checks existence only, so unlike needsDownload a file of the wrong size still counts as
     * downloaded, and the path is checked even for local props.
     */
    public static boolean isPropDownloaded(Context context, PropInfo info) {
        String filePath = FaceConfig.getPropDir(context) + info.filename;
        File rf = new File(filePath);
        return rf.exists();
    }
}
