package util;

import java.util.Arrays;

/**
 * Null-tolerant array helpers: a null array copies to null, equals only another null, and hashes
 * to 0.
 */
public final class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    public static int[] copyOf(int[] data) {
        return data == null ? null : data.clone();
    }

    public static boolean arraysEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static int arrayHash(int[] data) {
        return Arrays.hashCode(data);
    }

    /**
     * Sets every byte of the array to value; used to wipe buffers that held data.
     */
    public static void fill(byte[] data, byte value) {
        Arrays.fill(data, value);
    }
}
