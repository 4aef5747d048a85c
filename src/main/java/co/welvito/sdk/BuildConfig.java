package co.welvito.sdk;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "co.welvito.sdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 1L;
  public static final String VERSION_NAME = "1.13.3";
}
