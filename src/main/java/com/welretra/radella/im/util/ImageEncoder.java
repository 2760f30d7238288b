/*
 * One shared instance does the work. A BitmapDrawable that holds a bitmap is encoded straight from
 * that bitmap; any other drawable is first painted onto a new ARGB_8888 bitmap.
 */
package com.welretra.radella.im.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** Turns a drawable into the bytes of a JPEG file. */
public class ImageEncoder {
    private static final ImageEncoder INSTANCE = new ImageEncoder();

    public static ImageEncoder getInstance() {
        return INSTANCE;
    }

    public byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size, such as a plain colour drawable, report -1, and
            // createBitmap rejects sizes below 1, so each side is clamped to at least 1 pixel.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the least lossy JPEG setting; JPEG has no alpha channel, so transparency
        // in the drawable is not kept in the bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
