package com.sytavik.accountkit.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.welretra.radella.helper.DisplayUtils;

public class DeviceUtils {

    /** The orientation of the activity's current configuration. */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /** The orientation that the screen's current size gives: landscape when wider than high. */
    public static int getScreenOrientation(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }
}
