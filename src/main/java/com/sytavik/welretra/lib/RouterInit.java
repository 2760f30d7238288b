/*
 * Hands the Application to ARouter.init, setting up the router before routes are used.
 */
package com.sytavik.welretra.lib;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

public class RouterInit {
    public static void init(Application application) {
        ARouter.init(application);
    }
}
