/*
 * Supplies a placeholder image, either set on an image view or returned as a drawable for custom
 * drawing. ResourcePlaceholder backs both with one drawable resource id, where an id of zero or
 * less means no image.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public interface Placeholder {
    void applyTo(AppCompatImageView imageView);
    Drawable getDrawable();

    class ResourcePlaceholder implements Placeholder {
        /**
         * Held weakly so the loaded drawable can be reclaimed; getDrawable then loads it again
         * from the resource.
         */
        private WeakReference<Drawable> cachedDrawable;
        private Context context;
        private int resId = 0;

        public ResourcePlaceholder(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public void applyTo(AppCompatImageView imageView) {
            if (imageView != null) {
                if (resId > 0) {
                    imageView.setImageResource(resId);
                } else {
                    imageView.setImageDrawable(null);
                }
            }
        }

        @Override
        public Drawable getDrawable() {
            Drawable placeholderDrawable = cachedDrawable != null ? cachedDrawable.get() : null;
            // Reload only when nothing is cached and a context exists; with a null context the
            // result is whatever the cache still holds, possibly null.
            if (placeholderDrawable == null && context != null) {
                placeholderDrawable = (resId > 0) ? ContextCompat.getDrawable(context, resId) : null;
                cachedDrawable = placeholderDrawable != null ? new WeakReference<>(placeholderDrawable) : null;
            }
            return placeholderDrawable;
        }
    }
}
