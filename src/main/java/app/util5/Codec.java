package app.util5;

import java.nio.charset.StandardCharsets;

/**
 * Small string helpers for BLE advertisement parsing.
 */
public final class Codec {
    private Codec() {
    }

    /**
     * The parts joined with the separator; null parts are left out.
     */
    public static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The hex digit strings ("0a", "ff", ...) joined into one hex text, as ASCII bytes; null
     * parts are left out.
     */
    public static byte[] hexStringsToBytes(String[] hexParts) {
        return join(hexParts, "").getBytes(StandardCharsets.US_ASCII);
    }
}
