/*
 * Holds six parameter tables with the same 21-float layout. Nothing in this class reads them, and
 * the arrays are public, non-final and shared by every reader.
 */
package app.drawing;

/** Preset parameter tables, 21 floats each. */
public class SpringPresets {

    /**
     * Across the six tables only indices 5, 6, 13, 15, 16 and 20 differ; every other slot is
     * identical in all of them.
     */
    public static float[] standardParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.05f, 3.50f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.30f, 0.50f, 0.60f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.20f
    };
    public static float[] softParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.05f, 2.80f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.40f, 0.50f, 0.80f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.25f
    };
    public static float[] firmParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.05f, 2.60f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.60f, 0.50f, 0.95f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.35f
    };
    public static float[] quickParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.05f, 1.70f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.40f, 0.50f, 0.60f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.25f
    };
    public static float[] bouncyParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.06f, 2.00f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.50f, 0.50f, 0.80f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.25f
    };
    /**
     * Index 16 is -0.36 here, and this is the only table where it is not -0.50.
     */
    public static float[] stiffParams = {
        0.80f, 180.0f,
        1.00f, 1.00f, 1.00f, 0.08f, 2.30f,
        0.50f, 0.50f, -0.50f,
        1.00f, 1.00f, 1.00f,
        0.60f, 0.50f, 0.95f, -0.36f,
        1.00f, 1.00f, 1.00f,
        0.25f
    };

}
