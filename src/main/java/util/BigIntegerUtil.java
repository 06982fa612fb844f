package util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * BigInteger helpers for the SRP code: unsigned byte encoding and uniform random values in a range.
 */
public class BigIntegerUtil {

    /** The magnitude of val as big-endian bytes, without the sign byte toByteArray may add. */
    public static byte[] toUnsignedByteArray(BigInteger val) {
        byte[] bytes = val.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return bytes;
    }

    /** A uniformly chosen value in [min, max] (both inclusive). */
    public static BigInteger randomInRange(BigInteger min, BigInteger max, SecureRandom random) {
        int cmp = min.compareTo(max);
        if (cmp >= 0) {
            if (cmp > 0) {
                throw new IllegalArgumentException("'min' may not be greater than 'max'");
            }
            return min;
        }
        BigInteger range = max.subtract(min);
        int bits = range.bitLength();
        BigInteger r;
        do {
            r = new BigInteger(bits, random);
        } while (r.compareTo(range) > 0);
        return r.add(min);
    }
}
