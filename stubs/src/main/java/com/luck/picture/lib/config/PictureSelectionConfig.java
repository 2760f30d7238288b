/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** The settings of the selection in progress. */
public final class PictureSelectionConfig {
    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    public int mimeType, themeStyleId, maxSelectNum = 9, minSelectNum, imageSpanCount = 4, selectionMode = 2,
            overrideWidth, overrideHeight, minimumCompressSize = 100, videoMinSecond, aspectRatioX, aspectRatioY;
    public boolean camera, enablePreview, enPreviewVideo, isCamera, enableCrop, isCompress, zoomAnim, isGif, openClickSound;
    /** Where the camera and the compressor write, and the camera file suffix (".JPEG" ...). */
    public String outputCameraPath, compressSavePath, suffixType = "";
    public List<LocalMedia> selectionMedias = new ArrayList<>();
    public ImageEngine imageEngine;

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        return instance;
    }
}
