package com.welretra.radella.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.welretra.radella.WelretraPictureSelector.DeviceMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's gallery as MediaStore lists it: one JPEG picture in the app's external files. */
final class Gallery {
    private Gallery() {
    }

    /** The gallery with a red 600 x 600 picture. */
    static void of(Context context) throws IOException {
        File picture = new File(context.getExternalFilesDir(null), "picture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DeviceMedia.install().add(picture, "image/jpeg", 0);
    }
}
