package util;

/**
 * Unsigned readings of the signed Java byte and short.
 */
public final class ByteConverter {
    private ByteConverter() {
    }

    public static int unsignedByte(byte value) {
        return value & 0xFF;
    }

    public static int unsignedShort(short value) {
        return value & 0xFFFF;
    }
}
