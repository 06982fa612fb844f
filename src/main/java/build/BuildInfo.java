/*
 * Compile-time constants naming the build type, debug flag and graphics tag.
 */
package build;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GRAPHICS_TAG = "miuix.graphics";
}
