/*
 * Resolves a color attribute from the context's theme, giving 0 when the attribute is absent, and
 * recycles the TypedArray once the color is read.
 */
package com.sytavik.welretra.lib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeColors {

    public static int getThemeColor(final Context ctx, final int attrId) {
        final TypedValue typedValue = new TypedValue();
        final TypedArray typedArray = ctx.obtainStyledAttributes(typedValue.data, new int[]{attrId});
        final int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }
}
