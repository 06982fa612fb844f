/*
 * Holds fixed build settings: the package name, a debug flag set to false and the release build
 * type.
 */
package miio;

public final class AppConfig {
  public static final String PACKAGE_NAME = "com.xiaomi.miio";

  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
