/*
 * Builds filled shape drawables and rounded gradient drawables in code, in pixel and dp variants.
 * The dp variants convert sizes with DisplayUtils.dpToPx and delegate to the pixel ones. The
 * ShapeDrawable builders all color their shape through createShapeDrawable.
 */
package com.welretra.radella.drawable;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.welretra.radella.helper.DisplayUtils;

import java.util.Arrays;

public class DrawableHelper {

    public static ShapeDrawable createSolidDrawable(int color) {
        RectShape shape = new RectShape();
        ShapeDrawable drawable = createShapeDrawable(shape, color);
        // Reports a 1x1 pixel intrinsic size, so containers that size from intrinsic dimensions
        // give it one pixel each way.
        drawable.setIntrinsicHeight(1);
        drawable.setIntrinsicWidth(1);
        return drawable;
    }

    public static ShapeDrawable createRoundRectDrawableDp(Context context, int radiusDp, int color) {
        return createRoundRectDrawable(DisplayUtils.dpToPx(context, radiusDp), color);
    }

    public static ShapeDrawable createRoundRectDrawable(float radiusPx, int color) {
        // RoundRectShape takes x and y radii for each of the four corners, eight values in all; a
        // radius of 8 fills all eight entries with 8. Null inset and inner radii give a filled
        // shape.
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, radiusPx);
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        return createShapeDrawable(shape, color);
    }

    public static GradientDrawable createGradientDrawable(float radiusPx, int solidColor, int strokeColor, float strokeWidthPx) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(solidColor);
        // The stroke width is truncated to whole pixels: 1.5 becomes 1, and anything under 1
        // becomes 0.
        drawable.setStroke((int) strokeWidthPx, strokeColor);
        return drawable;
    }
    public static GradientDrawable createGradientDrawableDp(Context context, float radius, int solidColor, int strokeColor, float strokeWidth) {
        float radiusPx = DisplayUtils.dpToPx(context, radius);
        float strowWidthPx = DisplayUtils.dpToPx(context, strokeWidth);
        return createGradientDrawable(radiusPx, solidColor, strokeColor, strowWidthPx);
    }

    public static ShapeDrawable createShapeDrawable(Shape shape, int color) {
        ShapeDrawable drawable = new ShapeDrawable(shape);
        Paint paint = drawable.getPaint();
        // The color goes on the drawable's own Paint, whose default style is fill.
        paint.setColor(color);
        return drawable;
    }
}
