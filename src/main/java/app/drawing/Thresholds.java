package app.drawing;

/**
 *             Thresholds
 *
 * lowAlpha  / highAlpha  : lower and upper threshold values
 */

public class Thresholds {

    /**
     * The values are public and mutable, and nothing checks that lowAlpha stays at or below
     * highAlpha.
     */
    public static float lowAlpha = 0.3f, highAlpha = 0.6f;
}
