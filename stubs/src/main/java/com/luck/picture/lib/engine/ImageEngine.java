/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/** Loads the picker's thumbnails and previews. */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
