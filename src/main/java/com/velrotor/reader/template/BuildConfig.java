package com.velrotor.reader.template;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.newspaper.areader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplepaper";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.0.0";
}
