/*
 * Reads the app's version name and code once from the package manager and lets subclasses copy
 * them, plus a fixed platform header, onto an OkHttp request builder. Subclasses supply intercept
 * and call addVersionHeaders while they build each request.
 */
package com.sytavik.welretra.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;

public abstract class AppVersionInterceptor implements Interceptor {

    private String versionName;
    private String versionCode;

    /**
     * If the package lookup fails, both fields stay null and addVersionHeaders skips those two
     * headers, but it still sets the platform header.
     */
    public AppVersionInterceptor(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void addVersionHeaders(Request.Builder builder) {
        if (!TextUtils.isEmpty(versionName)) {
            builder.header("versionname", versionName);
        }
        if (!TextUtils.isEmpty(versionCode)) {
            builder.header("versioncode", versionCode);
        }
        builder.header("platform", "2");
    }
}
