/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** The kind of a mime type: video, audio, else image. */
    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }

    /** The kind of a LocalMedia's picture type (a mime type such as "image/jpeg"). */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return ofImage();
        }
        if (pictureType.startsWith("video")) {
            return ofVideo();
        }
        return pictureType.startsWith("audio") ? ofAudio() : ofImage();
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    /** The mime type of a file from its name: "image/png", "video/mp4", ... ("image/jpeg" if unknown). */
    public static String fileToType(java.io.File file) {
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName().toLowerCase());
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "image/jpeg";
    }
}
