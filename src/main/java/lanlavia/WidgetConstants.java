package lanlavia;

/**
 * The config class of miuix basewidget module.
 */
public final class WidgetConstants {
    /**
     * Whether is debug mode.
     */
    public static final boolean DEBUG = false;

    /**
     * The corresponding package name of miuix basewidget module.
     */
    public static final String PACKAGE_NAME = "miuix.lanlavia";

    /**
     * Miuix basewidget module's compile type is debug/release.
     */
    public static final String BUILD_TYPE = "release";
}
