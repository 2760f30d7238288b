package com.sytavik.welretra;

/**
 * Build constants of this library, as its Gradle build generated them (product flavor "meelan").
 */
public final class BuildConfig {
  public static final String FLAVOR = "meelan";
}
