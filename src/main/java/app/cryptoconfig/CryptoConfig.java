/*
 * Compile-time constants for the build type and library package name, with debug off.
 */
package app.cryptoconfig;

final public class CryptoConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE = "com.xiaomi.smarthome.common_crypto";
}
