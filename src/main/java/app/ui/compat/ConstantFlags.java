/*
 * Supplies two fixed boolean answers, one always true and one always false.
 */
package app.ui.compat;

public class ConstantFlags {
    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean alwaysFalse() {
        return false;
    }
}
