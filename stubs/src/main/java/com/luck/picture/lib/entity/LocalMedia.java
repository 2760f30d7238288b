/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path, pictureType;
    private final long duration;
    private int mimeType;
    private String compressPath, cutPath;
    private boolean compressed;

    public LocalMedia(String path, long duration, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.pictureType = pictureType;
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this(path, duration, pictureType);
        this.mimeType = mimeType;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /** The cropped copy, when the picker cropped the picture. */
    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    public String getPath() {
        return path;
    }

    /** The mime type, e.g. "image/jpeg" or "video/mp4". */
    public String getPictureType() {
        return pictureType;
    }

    /** Milliseconds, for video and audio. */
    public long getDuration() {
        return duration;
    }
}
