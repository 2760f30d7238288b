/*
 * Opens a profile through ARouter, passing the user id as a long extra named "uid"; the overload
 * that takes a View ignores the view.
 */
package com.welretra.radella.im.util;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens a user's profile page (route /user/main). */
public class ImProfileNavigator {
    public static void openProfile(Context context, View view, long userId) {
        openProfile(context, userId);
    }

    public static void openProfile(Context context, long userId) {
        ARouter.getInstance().build("/user/main").withLong("uid", userId).navigation(context);
    }
}
