package util;

/**
 * Lenient number conversions.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * A time stamp in milliseconds: values below 10^11 are taken as seconds (device reports often
     * carry seconds) and multiplied by 1000, larger ones are already milliseconds.
     */
    public static long normalizeTime(long time) {
        return time < 100_000_000_000L ? time * 1000L : time;
    }

    /**
     * The single-bit values set in mask, lowest first; 0x260 gives [0x20, 0x40, 0x200].
     */
    public static java.util.List<Integer> split(int mask) {
        java.util.List<Integer> bits = new java.util.ArrayList<>();
        for (int i = 0; i < 32; i++) {
            int bit = 1 << i;
            if ((mask & bit) != 0) {
                bits.add(bit);
            }
        }
        return bits;
    }

    /**
     * A Number gives its int value, a String is parsed (surrounding blanks ignored); anything
     * else, null or an unparsable string gives defValue.
     */
    public static int toInt(Object value, int defValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }
}
