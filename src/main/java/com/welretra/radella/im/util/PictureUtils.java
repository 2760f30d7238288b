package com.welretra.radella.im.util;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.sytavik.welretra.lib.GlideApp;

/** The image loader that the picture picker uses: the app's Glide. */
public class PictureUtils {
    private static ImageEngine engine;

    /** Sets up the picker's image loader (once). */
    public static synchronized void load(Context context) {
        if (engine == null) {
            final Context app = context.getApplicationContext();
            engine = new ImageEngine() {
                @Override
                public void loadImage(Context c, String url, ImageView imageView) {
                    GlideApp.with(app).load(url).into(imageView);
                }
            };
        }
    }

    public static ImageEngine getImageEngine(Context context) {
        load(context);
        return engine;
    }
}
