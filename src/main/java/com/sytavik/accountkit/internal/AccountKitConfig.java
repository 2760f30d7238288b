/*
 * Static network settings: two base URLs computed once at class load through pickUrl, which hands
 * its first argument to ServerSetting.url, plus the screen orientation that AccountKit.init
 * writes.
 */
package com.sytavik.accountkit.internal;

import com.sytavik.accountkit.internal.util.ServerSetting;

public class AccountKitConfig {

    private static String pickUrl(String dev, String prod) {
        return ServerSetting.url(dev);
    }

    public static int screenOrientation = 0;

    public static final String communicationBaseUrl =
            pickUrl("http://accounts.example:8080/account/communication", "http://203.0.113.10:8085/communication");

    public static final String accountBaseUrl =
            pickUrl("http://accounts.example:8080/account/account", "http://203.0.113.10:8085/account");

}
