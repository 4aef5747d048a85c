package co.welvito.ads.audio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.welvito.ads.audio";
  public static final String BUILD_TYPE = "release";
}
