/*
 * Reads the status bar height from the platform's internal dimen resource and applies it as a
 * view's top margin.
 */
package com.sytavik.welretra.lib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Any failure in the reflection or resource lookup is printed and leaves height at 0.
        try {
            Class<?> objectClass = Class.forName("com.android.internal.R$dimen");
            Object clazz = objectClass.newInstance();
            Field field = objectClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(clazz).toString());
            height = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    public static void applyStatusBarMargin(Context context, View v) {
        int statusBar = getStatusBarHeight(context);

        // The view's layout params must be MarginLayoutParams; the left, right and bottom margins
        // are reset to 0.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.setMargins(0, statusBar, 0, 0);
    }
}
