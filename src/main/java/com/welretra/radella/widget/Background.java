/*
 * Paints a view-sized fallback for an image slot that has no picture yet. The interface takes a
 * canvas and a target size. FitCenterBackground fills with a solid color, then centers an optional
 * placeholder drawable, shrinking it to fit but never enlarging it.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface Background {
    void draw(Canvas canvas, int width, int height);

    class FitCenterBackground implements Background {
        public int backgroundColor = 0xffe1e1e1;
        public Placeholder placeholder = null;

        /**
         * Returns this for chaining; a null context leaves any earlier placeholder in place.
         */
        public FitCenterBackground setPlaceholderResource(Context context, final int resId) {
            if(context != null) {
                placeholder = new Placeholder.ResourcePlaceholder(context, resId);
            }
            return this;
        }

        @Override
        public void draw(Canvas canvas, int width, int height) {
            canvas.drawColor(backgroundColor);
            final Drawable placeholderDrawable = placeholder != null ? placeholder.getDrawable() : null;
            if (placeholderDrawable != null && width > 0 && height > 0) {
                int drawW = placeholderDrawable.getIntrinsicWidth();
                int drawH = placeholderDrawable.getIntrinsicHeight();

                // Scale only when the drawable is larger than the view, using the smaller ratio so
                // both sides fit: a 200x200 drawable in a 100x50 view gets ratios 0.5 and 0.25, so
                // it is drawn at 50x50.
                if (width < drawW || height < drawH) {
                    float widthRatio = width / (float) drawW;
                    float heightRatio = height / (float) drawH;
                    float placeholderScale = Math.min(widthRatio, heightRatio);
                    drawW = Math.round(drawW * placeholderScale);
                    drawH = Math.round(drawH * placeholderScale);
                }

                // Integer halving centers the box: for that 50x50 box in a 100x50 view, left is 25
                // and top is 0.
                int left = (width - drawW) / 2;
                int top = (height - drawH) / 2;
                int right = left + drawW;
                int bottom = top + drawH;

                placeholderDrawable.setBounds(left, top, right, bottom);
                placeholderDrawable.draw(canvas);
            }
        }
    }
}
