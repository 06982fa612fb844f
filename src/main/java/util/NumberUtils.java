package util;

/**
 * Lenient number conversions.
 */
public final class NumberUtils {
    private NumberUtils() {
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
