package com.welretra.radella.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the Activity that hosts a view by unwrapping its context. Null when the view is null or
 * its context chain holds no Activity (e.g. an application context).
 */
public class ViewActivityUtils {

    public static Activity getActivity(View view) {
        if (view == null) return null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }
}
