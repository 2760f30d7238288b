/*
 * Holds the settings given to AccountKit.init: app id and key, a debug flag, a language code and a
 * screen orientation. The language and orientation setters accept only the listed values and
 * otherwise keep the previous value without any error.
 */
package com.sytavik.accountkit;

import android.content.pm.ActivityInfo;

public class MenaAccountKitOptions {

    public static final int LANGUAGE_DEFAULT  = 0;
    public static final int LANGUAGE_AR = 1;
    public static final int LANGUAGE_EN = 2;

    private String appId;
    private String appKey;
    boolean debugMode = false;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private int language = LANGUAGE_DEFAULT;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        // Unknown codes return before the assignment. For example, setLanguage(5) leaves the
        // language at LANGUAGE_DEFAULT if it was never set.
        switch (language) {
            case LANGUAGE_DEFAULT:
            case LANGUAGE_AR:
            case LANGUAGE_EN:
                break;
            default:
                return;
        }
        this.language = language;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        // Only portrait and landscape are stored; any other orientation constant is ignored,
        // leaving portrait as the default.
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                break;
            default:
                return;
        }
        this.screenOrientation = screenOrientation;
    }
}
