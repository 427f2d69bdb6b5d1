package org.norvivan.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "org.norvivan.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.0.0";
  public static final String localhost_grimlock = "https://dev-tunnel-one.example";
  public static final String localhost_slag = "https://dev-tunnel-two.example";
}
