/*
 * Fixed log tag, debug switch and build-type label for the module.
 */
package miuix.solbevex.resources;

public final class SolbevexConstants {
    public static final String LOG_TAG = "miuix.solbevex";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
