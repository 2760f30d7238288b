/*
 * Text view that paints a filled circle behind its text in place of a rectangular background. At
 * construction the background color is moved into a Paint and the real background is made
 * transparent. Later setBackgroundColor calls recolor the circle, and onDraw paints the circle
 * before the superclass draws the text.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Simple re-usable circular (background) TextView.<br><br>
 *
 * Usage : provide a background color to the drawable, CircleTextView will pull that color as its background fill color<br>
 * Limitations : No effects for padding
 *
 */
public class CircleTextView extends AppCompatTextView {

    private PaintFlagsDrawFilter drawFilter = null;
    private Paint paint = null;

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Only a plain color background can be taken over; a drawable of any other kind, or none,
        // leaves the circle red.
        Drawable bg = getBackground();
        if (bg != null && bg instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) getBackground()).getColor());
        } else {
            paint.setColor(Color.RED);
        }

        // Calls the superclass directly because the override below would only recolor the paint;
        // clearing the real background keeps it from drawing under the circle.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Before initPaint has run, paint is null and the color goes to the ordinary background, which
     * initPaint then reads; after that it recolors the circle.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30
        // centered at (50, 30); padding is not considered.
        int radius = Math.min(cx, cy);

        canvas.drawCircle(cx, cy, radius, paint);

        super.onDraw(canvas);
    }
}
