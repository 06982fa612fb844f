package util;

/**
 * Arithmetic helpers used by the app.stats statistics.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** Absolute value; -0.0 gives 0.0 and NaN gives NaN. */
    public static double abs(double x) {
        return Math.abs(x);
    }

    /** Product of a and b. */
    public static double multiply(double a, double b) {
        return a * b;
    }
}
