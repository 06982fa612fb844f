/*
 * Holds one shared default timeout of three seconds, in milliseconds.
 */
package app.tracking2;

public final class TrackConfig {

    public static final int DEFAULT_TIMEOUT_MS      = 3 * 1000;
}
