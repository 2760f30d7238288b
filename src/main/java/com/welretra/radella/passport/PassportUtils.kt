/*
 * Helpers for the passport flow. They parse an AppAuth from an incoming intent, validate its path
 * and map its version to an auth mode. They also look up app labels and icons, build the result
 * intent, and toggle progress on a LoginAwareActivity.
 */
package com.welretra.radella.passport

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import com.sytavik.welretra.lib.ui.LoginAwareActivity
import com.sytavik.welretra.protocol.model.AppUser

object PassportUtils {
    private val authModeOne = listOf(1)
    private val authModeTwo = listOf(1024)

    @JvmStatic
    fun setLoadingState(fragment: FragmentActivity?, loading: Boolean){
        // Does nothing unless the activity is a LoginAwareActivity.
        if(fragment == null) return
        ((fragment as? LoginAwareActivity))?.setProgressVisible(loading)
    }

    @JvmStatic
    fun dismissLoading(fragment: FragmentActivity?){
        if(fragment == null) return
        ((fragment as? LoginAwareActivity))?.hideProgress()
    }

    @JvmStatic
    fun getAppLabel(context : Context, packageName : String? = null) : String{
        // With a null packageName this app's own label is read; otherwise the named package is
        // looked up, and a missing package or any failure returns an empty string.
        var label = ""
        var appInfo : ApplicationInfo? = null
        appInfo = if (packageName == null) {
            context.applicationInfo
        } else {
            try {
                context.packageManager.getApplicationInfo(packageName, 0)
            } catch (e : Exception){
                return label
            }
        }

        if(appInfo == null){
            return label
        } else {
            try {
                val labelRes = appInfo.labelRes
                // labelRes 0 means the label is a plain string; a nonzero id from another package
                // must be resolved through that package's context.
                label = if (labelRes == 0) {
                    appInfo.nonLocalizedLabel.toString()
                } else {
                    if (packageName == null) context.getString(labelRes) else context.createPackageContext(
                        packageName,
                        0
                    ).getString(labelRes)

                }
                return label
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }

    @JvmStatic
    fun getAppIcon(context: Context, packageName: String) : Drawable? {
        // Throws PackageManager.NameNotFoundException when the package is not installed.
        return context.packageManager.getApplicationIcon(packageName)
    }

    /**
     * Parses version, auth path, app_id and app_key from the intent.
     * path: /login /mine
     */
    @JvmStatic
    fun parseAppAuth(intent: Intent) : AppAuth? {
        // -1 marks a missing version. The path comes from the intent's data URI, and all four
        // values must be present and non-empty.
        val version = intent.getIntExtra("app_version", -1)
        val path = intent.data?.path
        val appId = intent.getStringExtra("app_id")
        val appSignature = intent.getStringExtra("app_key")
        if (version != -1 && appId != null && appId.isNotEmpty() && appSignature != null && appSignature.isNotEmpty() && path != null && path.isNotEmpty()) {
            return AppAuth(version, path, appId, appSignature)
        }
        return null
    }

    @JvmStatic
    fun getAuthMode(appAuth: AppAuth): Int {
        // Version 1 gives mode 0, version 1024 gives mode 1, and any other version, e.g. 2, gives
        // mode 2.
        return when {
            authModeOne.contains(appAuth.version) -> 0
            authModeTwo.contains(appAuth.version) -> 1
            else -> 2
        }
    }

    @JvmStatic
    fun isSupportedPath(appAuth: AppAuth) : Boolean{
        // This is an exact string match, so "/login/" is rejected.
        return listOf("/login", "/mine").contains(appAuth.path)
    }

    @JvmStatic
    fun buildResultIntent(user : AppUser) : Intent{
        return Intent().apply {
            // The authcode extra is added only when it is non-null; otherwise an empty Intent is
            // returned.
            user.authcode?.let {
                putExtra("authcode", it)
            }
        }
    }
}
