package com.altetra.android.display;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.altetra.android.display";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0.2";
  // Fields from build type: release
  public static final String BUILD_TIME = "2015-05-12T09:39Z";
  public static final String GIT_SHA = "003f717";
}
