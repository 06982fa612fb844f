/*
 * Build constants for this module: release build, debug off, and a fixed package name.
 */
package ble.config;

public final class BleCoreConfig {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.xiaomi.smarthome.ble_core";

}
