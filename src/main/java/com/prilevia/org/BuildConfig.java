package com.prilevia.org;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilevia.org";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3010441;
  public static final String VERSION_NAME = "4.0.3";
}
