package net.vellario.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.vellario.android";
  public static final String BUILD_TYPE = "release";
}
