package com.fenvilix.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean APPCENTER = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.blancco.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blanccoFlavor";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "4.18.1 (RC2026.01)(3.11.1.0.foh)";
}
