/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    private PictureSelector() {
    }

    /** A selection for activity's page (the picker answers its onActivityResult). */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector();
    }

    /** A selection for fragment's page (the picker answers its onActivityResult). */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector();
    }

    /** Starts a new selection of this mime kind (PictureMimeType.ofImage() ...). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mimeType, false);
    }

    /** Starts a new capture with the camera of this mime kind. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mimeType, true);
    }

    /** The media that the picker's result carries; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object list = data == null ? null : data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return list instanceof List ? (List<LocalMedia>) list : new ArrayList<LocalMedia>();
    }
}
