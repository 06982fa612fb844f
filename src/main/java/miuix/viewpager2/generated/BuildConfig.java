package miuix.viewpager2.generated;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "miuix.viewpager2";
  public static final String BUILD_TYPE = "release";
}
