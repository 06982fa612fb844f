/*
 * Fixed build constants naming this package and marking a non-debug release build.
 */
package miuix.preference;

public final class BuildInfo {
    public static final String LIBRARY_PACKAGE_NAME = "miuix.preference";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
