/*
 * Holds an app's name and icon, either of which may be null.
 */
package com.sytavik.welretra.protocol.model

data class AppInfo(val appname : String?, val appicon : String?)
