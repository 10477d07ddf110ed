package com.quavolio.story24;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavolio.story24";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "palystore";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.0.6";
}
