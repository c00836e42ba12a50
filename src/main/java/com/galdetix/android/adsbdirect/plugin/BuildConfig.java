package com.galdetix.android.adsbdirect.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galdetix.android.adsbdirect.plugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "civ";
  public static final int VERSION_CODE = 1784654911;
  public static final String VERSION_NAME = "7.1 (bb38a426) - [5.8.0]";
  // Field from default config.
  public static final String ATAK_PACKAGE_NAME = "com.galdetix.app.civ";
}
