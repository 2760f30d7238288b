/*
 * Reads the post-cell spacing dimensions and the screen size from resources once, at construction.
 * ColumnSizes then derives cell widths and heights for one, two or three columns from a screen
 * width, using the three fixed aspect ratios. It recomputes only when updateWidth sees a width
 * different from the last one. getSize picks the width or height for a given column count.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.silkroadpk.meelan.R;

class CellLayoutConfig {
    public final int defaultIndex = 0;
    public final float ratioSmall = 0.63f;
    public final float ratioMedium = 1.27f;
    public final float ratioLarge = 1.4f;

    /**
     * These pixel values are captured once, in the constructor, and are not refreshed afterwards,
     * so a later rotation is seen only by a new config.
     */
    public final int screenWidth, screenHeight, imageSpaceX, imageSpaceY, textSpaceX, textSpaceY;

    CellLayoutConfig(Context context) {
        // read offsets and screen size
        Resources resources = context.getResources();
        imageSpaceX = resources.getDimensionPixelOffset(R.dimen.post_cell_img_space_x);
        imageSpaceY = resources.getDimensionPixelOffset(R.dimen.post_cell_img_space_y);
        textSpaceX = resources.getDimensionPixelOffset(R.dimen.post_cell_text_space_x);
        textSpaceY = resources.getDimensionPixelOffset(R.dimen.post_cell_text_space_y);

        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Each scale method multiplies by its fixed ratio; for example, a 1080 px width gives a small
     * height of 680.4 before rounding.
     */
    public float scaleSmall(float v) {
        return v * ratioSmall;
    }

    public float scaleMedium(float v) {
        return v * ratioMedium;
    }

    public float scaleLarge(float v) {
        return v * ratioLarge;
    }

    static class ColumnSizes {
        private int lastScreenWidth;

        private int toRoundedPixels(float val) {
            return Math.round(val);
        }

        int width, halfWidth, smallHeight, halfHeight, thirdWidth, thirdHeight;

        ColumnSizes(CellLayoutConfig config) {
            updateWidth(config.screenWidth, config);
        }

        boolean updateWidth(int screenWidth, CellLayoutConfig config) {
            // Returns false when the width is unchanged, so callers can skip a relayout.
            // lastScreenWidth starts at 0, so the first call with a nonzero width always computes.
            if (lastScreenWidth == screenWidth) return false;

            lastScreenWidth = screenWidth;
            width = lastScreenWidth;
            smallHeight = toRoundedPixels(config.scaleSmall(width));

            // Two columns share one gap. For example, width 1080 and imageSpaceX 12 give (1080 -
            // 12) / 2 = 534, and halfHeight = round(534 * 1.27) = 678. Three columns have two
            // gaps: (1080 - 24) / 3 = 352, and thirdHeight = round(352 * 1.4) = 493. Integer
            // division drops any remainder.
            halfWidth = (lastScreenWidth - config.imageSpaceX) / 2;
            halfHeight = toRoundedPixels(config.scaleMedium(halfWidth));
            thirdWidth = (lastScreenWidth - 2*config.imageSpaceX) / 3;
            thirdHeight = toRoundedPixels(config.scaleLarge(thirdWidth));
            return true;
        }

        int getSize(int columns, boolean asWidth) {
            switch (columns) {
                case 1:
                    return asWidth ? width : smallHeight;

                case 2:
                    return asWidth ? halfWidth : halfHeight;

                // Any column count other than 1 or 2, including 0 or a negative number, falls back
                // to the three-column sizes.
                default:
                    return asWidth ? thirdWidth : thirdHeight;
            }
        }

        Point getCellSize(int defaultSize, int postSize) {
            // When postSize is strictly between 0 and defaultSize, the height is width scaled by
            // postSize / defaultSize; for example, width 1080, defaultSize 100 and postSize 50
            // give 540. Otherwise the cell is square. That condition implies defaultSize > 1, so
            // the division never divides by zero. Multiplying before dividing keeps integer
            // precision.
            int height = (postSize > 0 && postSize < defaultSize) ? (postSize * width / defaultSize) : width;
            return new Point(width, height);
        }
    }
}
