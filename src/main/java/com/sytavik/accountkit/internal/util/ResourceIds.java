/*
 * Each method returns its int argument unchanged and ignores the context, so sizes, offsets,
 * margins and paddings pass through as given.
 */
package com.sytavik.accountkit.internal.util;

import android.content.Context;

public final class ResourceIds {
    public static final int resolveSize(Context context, int i) {
        return i;
    }

    public static int resolveOffset(Context context, int i) {
        return i;
    }

    public static int resolveMargin(Context context, int i) {
        return i;
    }

    public static int resolvePadding(Context context, int i) {
        return i;
    }
}
