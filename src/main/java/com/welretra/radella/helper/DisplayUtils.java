/*
 * Converts dp and sp to pixels with the display metrics, reads the screen size in pixels, and
 * estimates grid column counts from the screen width.
 */
package com.welretra.radella.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static int calcSpanCount(Context context, int cellWidth, int space) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Subtracts space times cellWidth from the width before dividing: 1080 px, cell 300 and
        // space 1 give (1080 - 300) / 300 = 2.
        return (dm.widthPixels - space * cellWidth) / cellWidth;
    }


    public static int calcSpanSize(Context context, int cellWidth, int space) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Counts how many cell-plus-gap widths fit, dropping the remainder: 1080 / (300 + 10) = 3.
        return dm.widthPixels / (cellWidth + space);
    }

    public static float spToPx(Context context, double spSize) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)spSize, r.getDisplayMetrics());
        return px;
    }

    public static int dpToPx(Context context, float dpSize) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and returns 4.
        return (int)dpToPxFloat(context, dpSize);
    }

    public static int getDimenPx(Context context, int resDimen) {
        return context.getResources().getDimensionPixelSize(resDimen);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }


    public static float dpToPxFloat(Context context, float dpSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize,
                metrics);

        return px;
    }
}
