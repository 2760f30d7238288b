/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the members that the app calls. The selection model writes the picker
 * settings into PictureSelectionConfig for the picker activity to read; the picked media come
 * back as a list of LocalMedia in the result extra "extra_result_media".
 */
package com.luck.picture.lib.tools;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class StringUtils {
    /** Puts drawable beside the text: index 0 left, 1 top, 2 right, 3 bottom. */
    public static void modifyTextViewDrawable(TextView view, Drawable drawable, int index) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        view.setCompoundDrawables(index == 0 ? drawable : null, index == 1 ? drawable : null,
                index == 2 ? drawable : null, index == 3 ? drawable : null);
    }
}
