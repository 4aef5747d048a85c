package co.welvito.ads.mediation.interstitialads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.welvito.ads.mediation.interstitialads";
  public static final String BUILD_TYPE = "release";
}
