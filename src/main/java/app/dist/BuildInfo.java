/*
 * Fixed build constants for the library: version name, package, build type and debug flag.
 */
package app.dist;

public final class BuildInfo {
    public static final String VERSION_NAME = "1.0.10.4.250918001";
    public static final String LIBRARY_PACKAGE = "com.example.dist.utils";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
