package time;

/**
 * Helpers for durations held as a raw long in the Kotlin duration layout: a value shifted left by
 * one, with the low bit 0 for nanoseconds and 1 for milliseconds (used when the nanoseconds do
 * not fit).
 */
public final class Duration {
    /** Largest nanosecond count kept in the nanosecond form. */
    public static final long MAX_NANOS = Long.MAX_VALUE / 2 / 1_000_000L * 1_000_000L - 1;
    public static final long INFINITE = (Long.MAX_VALUE / 2 << 1) | 1;

    private Duration() {
    }

    public static long fromRaw(long raw) {
        return raw;
    }

    public static boolean isPositive(long raw) {
        return raw > 0;
    }

    public static long fromNanos(long nanos) {
        if (nanos >= -MAX_NANOS && nanos <= MAX_NANOS) {
            return nanos << 1;
        }
        long millis = nanos / 1_000_000L;
        if (millis > Long.MAX_VALUE / 2) {
            return INFINITE;
        }
        if (millis < -(Long.MAX_VALUE / 2)) {
            return -INFINITE;
        }
        return (millis << 1) | 1;
    }

    /** Nanoseconds of a raw duration, saturated at the long range. */
    public static long toNanos(long raw) {
        long value = raw >> 1;
        if ((raw & 1) == 0) {
            return value;
        }
        if (value > Long.MAX_VALUE / 1_000_000L) {
            return Long.MAX_VALUE;
        }
        if (value < Long.MIN_VALUE / 1_000_000L) {
            return Long.MIN_VALUE;
        }
        return value * 1_000_000L;
    }

    public static long plus(long raw, long otherRaw) {
        return fromNanos(saturatingAdd(toNanos(raw), toNanos(otherRaw)));
    }

    public static long negate(long raw) {
        return ((-(raw >> 1)) << 1) | (raw & 1);
    }

    static long saturatingAdd(long a, long b) {
        long sum = a + b;
        if (((a ^ sum) & (b ^ sum)) < 0) {
            return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return sum;
    }
}
