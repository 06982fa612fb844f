/*
 * Holds one shared duration constant, in milliseconds, as a long.
 */
package app.animation;

public final class Timeouts {

    public static final long DURATION_MS = 300L;
}
