package com.fensaria.mjstar31;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fensaria.mjstar31";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.9.127";
  public static final int VERSION_CODE = 327;
}
