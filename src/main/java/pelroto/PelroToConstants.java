package pelroto;

/**
 * Build-time settings of the device base info module; DEBUG is false in release builds.
 */
public final class PelroToConstants {
    /**
     * Whether is debug mode.
     */
    public static final boolean DEBUG = false;

    /**
     * Device base info's package name.
     */
    public static final String PACKAGE_NAME = "miuix.pelroto";

    /**
     * Device base info module's compile type is debug/release.
     */
    public static final String BUILD_TYPE = "release";
}
