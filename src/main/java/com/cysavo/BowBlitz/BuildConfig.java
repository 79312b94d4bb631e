package com.cysavo.BowBlitz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cysavo.BowBlitz";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.21.1";
  public static final int VERSION_CODE = 322;
}
