/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /** A selection for activity's page (the picker answers its onActivityResult). */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** A selection for fragment's page (the picker answers its onActivityResult). */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity());
    }

    /** The result Intent that carries the picked media. */
    public static Intent putIntentResult(List<LocalMedia> media) {
        return new Intent().putExtra(EXTRA_RESULT_SELECTION, new ArrayList<LocalMedia>(media));
    }

    /** Starts a new selection of this mime kind (PictureMimeType.ofImage() ...). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mimeType, false);
    }

    /** Starts a new capture with the camera of this mime kind. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mimeType, true);
    }

    /** Shows the picture at position of medias full screen, in the device's viewer. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        if (medias != null && position >= 0 && position < medias.size()) {
            view(medias.get(position).getPath(), "image/*");
        }
    }

    /** Plays the video at path, in the device's player. */
    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    private void view(String path, String type) {
        if (activity != null && path != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), type);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    /** The media that the picker's result carries; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object list = data == null ? null : data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return list instanceof List ? (List<LocalMedia>) list : new ArrayList<LocalMedia>();
    }
}
