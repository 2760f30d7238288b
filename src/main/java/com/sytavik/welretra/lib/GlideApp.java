/*
 * Static entry points that pass a Context, Activity, FragmentActivity or support Fragment to
 * Glide.with and cast the returned request manager to GlideRequests, so callers get the typed
 * request methods.
 */
package com.sytavik.welretra.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {
    public static GlideRequests with(Context context) {
        // The cast holds only if the manager Glide returns is a GlideRequests; any other
        // RequestManager makes it throw ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(Fragment activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
