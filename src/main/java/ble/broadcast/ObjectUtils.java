package ble.broadcast;

import java.util.Objects;

/**
 * Static helpers for object values.
 */
public final class ObjectUtils {
    /**
     * Returns the first non-null arg
     *
     * @throws NullPointerException if both args are null
     */
    public static Object firstNonNull(Object first, Object second) {
        // A non-null first is returned without checking second.
        return first != null ? first : Objects.requireNonNull(second, "defaultObj");
    }
}
