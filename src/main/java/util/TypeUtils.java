package util;

/**
 * Conversions between Java primitive types for packet fields.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    /** A boolean as one byte: 1 for true, 0 for false. */
    public static byte booleanToByte(boolean value) {
        return (byte) (value ? 1 : 0);
    }
}
