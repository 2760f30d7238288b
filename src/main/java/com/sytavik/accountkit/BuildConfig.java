package com.sytavik.accountkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sytavik.accountkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "meelanFormal";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String FLAVOR_product = "meelan";
  public static final String LoginFactory = "com.sytavik.welretra.account.SdkFactory";
  public static final String FLAVOR_server = "formal";
  public static final boolean isPreview = false;
  public static final String AcktAccountUrl = "http://accounts.example:8080/account/account";
  public static final String AcktCommonUrl = "http://accounts.example:8080/account/communication";
  public static final String AcktAccountUrlPreview = "http://203.0.113.10:8085/account";
  public static final String AcktCommonUrlPreview = "http://203.0.113.10:8085/communication";
  public static final Boolean blockEmail = true;
  public static final Boolean dialogStyle = false;
  public static final Boolean mineShowLogout = false;
}
