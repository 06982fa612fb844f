/*
 * Fixed build flags for a release build, with debug and test modes both switched off.
 */
package config2;

public final class BuildConstants {
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG_ENABLED = false;

    public static final String FLEXIBLE_TAG = "miuix.flexible";

    public static final boolean TEST_MODE = false;
}
