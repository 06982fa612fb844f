/*
 * Fixed build constants: the package name, a debug flag set to off, and the release build type.
 */
package json.config;

public final class JsonConstants {

    public static final String PACKAGE_NAME = "com.xiaomi.json";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

}
