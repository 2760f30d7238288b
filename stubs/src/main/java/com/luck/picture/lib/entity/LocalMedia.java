/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path, pictureType;
    private final long duration;
    private final int mimeType;
    private String cutPath, compressPath;

    public LocalMedia(String path, long duration, String pictureType) {
        this(path, duration, PictureMimeType.isPictureType(pictureType), pictureType);
    }

    /** mimeType is the kind: PictureMimeType.ofImage(), ofVideo() or ofAudio(). */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    /** The mime type, e.g. "image/jpeg" or "video/mp4". */
    public String getPictureType() {
        return pictureType;
    }

    /** Set when the picker cropped the picture; this picker never crops. */
    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }

    /** Set when the picker compressed the picture; this picker never compresses. */
    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public int getMimeType() {
        return mimeType;
    }

    /** Milliseconds, for video and audio. */
    public long getDuration() {
        return duration;
    }
}
