package com.raldazo.raldazo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.raldazo.raldazo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "raldazo";
  public static final int VERSION_CODE = 406;
  public static final String VERSION_NAME = "4.0.6";
}
