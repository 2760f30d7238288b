package com.welretra.radella.im.easeui.utils;

import com.hyphenate.util.PathUtil;

import java.io.File;

public class ImageUtils {
    /** Where the thumbnail of an image is kept: "th" + its name in the client's image folder. */
    public static String getThumbnailPath(String imagePath) {
        return new File(PathUtil.getInstance().getImagePath(), "th" + new File(imagePath).getName()).getAbsolutePath();
    }
}
