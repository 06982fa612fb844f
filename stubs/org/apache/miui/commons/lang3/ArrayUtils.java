// Stand-in for org.apache.miui.commons.lang3.ArrayUtils, the copy of Apache Commons Lang's
// ArrayUtils that the OS vendor's framework carries (the host on a real phone). Only the byte[]
// forms the app calls, with the library's behaviour (null-tolerant, clamped ranges).
package org.apache.miui.commons.lang3;

import java.util.Arrays;

public class ArrayUtils {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static byte[] subarray(byte[] array, int startIndexInclusive, int endIndexExclusive) {
        if (array == null) {
            return null;
        }
        int start = Math.max(startIndexInclusive, 0);
        int end = Math.min(endIndexExclusive, array.length);
        if (end - start <= 0) {
            return EMPTY_BYTE_ARRAY;
        }
        return Arrays.copyOfRange(array, start, end);
    }

    public static byte[] addAll(byte[] array1, byte... array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        byte[] joined = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }
}
