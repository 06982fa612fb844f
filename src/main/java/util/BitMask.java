/*
 * Bit-mask helpers: a mutable long wrapper whose add and remove set and clear bits and return this
 * for chaining, plus static int tests and a per-bit reducer.
 */
package util;

import java.util.function.Function;

public class BitMask {
    /**
     * As an int this equals -1, with every bit set.
     */
    public static final int ALL_BITS = 0xffffffff;

    public long mask;

    public BitMask(long mask) {
        this.mask = mask;
    }

    public static BitMask of(long mask) {
        return new BitMask(mask);
    }

    public BitMask remove(long mask) {
        this.mask &= (~mask);
        return this;
    }

    public BitMask add(long mask) {
        this.mask |= mask;
        return this;
    }

    public boolean intersectsWith(long mask) {
        return (this.mask & mask) != 0;
    }

    public static boolean intersects(int mask, int bits) {
        return (mask & bits) != 0;
    }

    public static boolean containsAll(int mask, int bits) {
        return (mask & bits) == bits;
    }

    public int toInt() {
        // Keeps only the low 32 bits, so a mask of 0x100000001L gives 1.
        return (int) mask;
    }

    public long toLong() {
        return mask;
    }

    public static int orMask(int orig, Integer mask) {
        // Unboxes mask, so a null mask throws NullPointerException.
        return orig | mask;
    }

    public static int clearMask(int orig, Integer mask) {
        return orig & (~mask);
    }

    public static boolean isPowerOfTwoLong(long value) {
        return value != 0 && (value & (value - 1)) == 0;
    }

    public static boolean isPowerOfTwo(int value) {
        return value != 0 && (value & (value - 1)) == 0;
    }

    /**
     * Calls func once per set bit, lowest first, with that bit alone; for x=6 it calls func(2)
     * then func(4) and adds only Integer results. An x of zero or below returns 0 without any
     * call.
     */
    public static <R> int reduceBits(long x, Function<Long, R> func) {
        int sum = 0;
        while (x > 0) {
            long bit = x & (x - 1);
            R t = func.apply(x & (~bit));
            if (t instanceof Integer) {
                sum += (int) t;
            }
            x = bit;
        }
        return sum;
    }
}
