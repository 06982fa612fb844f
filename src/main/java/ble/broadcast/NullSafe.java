package ble.broadcast;

/**
 * Null-safe reads of boxed values.
 */
public class NullSafe {
    public static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
