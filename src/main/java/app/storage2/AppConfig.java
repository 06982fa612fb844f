/*
 * Holds compile-time build constants: release build type, debugging off, package name.
 */
package app.storage2;

public final class AppConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.example.smarthome.cache";
}
