/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelectionModel {
    private final PictureSelectionConfig config;

    PictureSelectionModel(int mimeType, boolean camera) {
        config = PictureSelectionConfig.getCleanInstance();
        config.mimeType = mimeType;
        config.camera = camera;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        config.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        config.maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel minSelectNum(int n) {
        config.minSelectNum = n;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        config.imageSpanCount = n;
        return this;
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel selectionMode(int mode) {
        config.selectionMode = mode;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        config.overrideWidth = width;
        config.overrideHeight = height;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        config.selectionMedias = media == null ? new ArrayList<LocalMedia>() : media;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    /** Kilobytes under which a picture is not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        config.minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel previewImage(boolean on) {
        config.enablePreview = on;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean on) {
        config.enPreviewVideo = on;
        return this;
    }

    public PictureSelectionModel isCamera(boolean on) {
        config.isCamera = on;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean on) {
        config.enableCrop = on;
        return this;
    }

    public PictureSelectionModel compress(boolean on) {
        config.isCompress = on;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean on) {
        config.zoomAnim = on;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean on) {
        config.openClickSound = on;
        return this;
    }

    /** Videos shorter than this many seconds are not offered. */
    public PictureSelectionModel videoMinSecond(int seconds) {
        config.videoMinSecond = seconds;
        return this;
    }

    public PictureSelectionModel isGif(boolean on) {
        config.isGif = on;
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        config.outputCameraPath = path;
        return this;
    }

    /** With enableCrop, picked images are centre-cropped to x:y. */
    public PictureSelectionModel withAspectRatio(int x, int y) {
        config.aspectRatioX = x;
        config.aspectRatioY = y;
        return this;
    }

    // A crop size, free-style cropping, audio preview and preview paging are not offered by this
    // stand-in: these setters only keep the chain.

    public PictureSelectionModel cropWH(int width, int height) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean on) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean on) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean on) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean on) {
        return this;
    }
}
