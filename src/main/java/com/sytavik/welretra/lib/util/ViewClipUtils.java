/*
 * Turns off child clipping and padding clipping on a ViewGroup and, depth first, on every
 * ViewGroup nested beneath it, so drawing can spill past bounds.
 */
package com.sytavik.welretra.lib.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewClipUtils {

    public static void disableClipRecursively(final ViewGroup view) {
        view.setClipChildren(false);
        view.setClipToPadding(false);
        for (int i = 0; i < view.getChildCount(); ++i) {
            final View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableClipRecursively((ViewGroup) child);
            }
        }
    }
}
