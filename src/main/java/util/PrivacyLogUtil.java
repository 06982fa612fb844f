package util;

import android.content.Context;
import android.net.MacAddress;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Privacy log utility class.
 */
public class PrivacyLogUtil {
    /**
     * System setting that lets private values be logged without masking when set to 1.
     */
    public static final String PRIVACY_PRINT_KEY = "lyra.allow.privacy.data.print";
    public static final int ENABLED_VALUE = 1;
    public static final int DISABLED_VALUE = 0;

    /**
     * Read by every mask method; it changes only through refreshPrivacyFlag.
     */
    public static boolean privacyPrintAllowed = false;

    /**
     * Returns 0 for null or empty input, so those two cases give the same hash.
     */
    public static long hashBytes(byte[] bytes) {
        long h = 0;
        if (bytes != null && bytes.length != 0) {
            int length = bytes.length;

            for (int i = 0; i < length; ++i) {
                byte b = bytes[i];
                // Each byte is read as unsigned 0 to 255; for bytes {1, 2} the hash is 131*1 + 2 =
                // 133.
                h = 131L * h + ((long) b & 255L);
            }

            // Clears bit 63 and all bits above 30, so the result is never negative.
            h &= 2147483647L;
        }
        return h;
    }

    public static String toHex(String str) {
        if (str == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (char ch : charArray) {
                // Each char is written as at least two hex digits; "A" becomes "41".
                sb.append(String.format("%02x", (int) ch));
            }
            return sb.toString();
        }
    }

    /**
     * Mask the digits inside an IP address.
     *
     * @param ip IP address.
     * @return String with digits between first and last . (ipv4) or : (ipv6) masked.
     */

    public static String maskDigits(String ip) {
        if (privacyPrintAllowed || ip == null || ip.isEmpty()) {
            return ip;
        }

        // Any '.' means the address is treated as IPv4; otherwise ':' is the separator.
        char separator = ip.contains(".") ? '.' : ':';
        int first = ip.indexOf(separator);
        int last = ip.lastIndexOf(separator);

        // With fewer than two separators there is no middle part, so the input is returned
        // unchanged.
        if (first == -1 || last == -1 || first == last) {
            return ip;
        }

        StringBuilder sb = new StringBuilder(ip);
        // Only digits between the first and last separator are altered; the first and last parts
        // stay readable.
        for (int i = first + 1; i < last; ++i) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.setCharAt(i, '*');
            }
        }
        return sb.toString();
    }

    public static String maskMacAddress(MacAddress macAddress) {
        // A null address becomes "", which is returned as is.
        return maskMacString(macAddress == null ? "" : macAddress.toString());
    }

    public static String maskMacString(String macAddress) {
        if (privacyPrintAllowed || macAddress == null || macAddress.isEmpty()) {
            return macAddress;
        }

        String[] macParts = macAddress.split(":");
        // Strings without exactly six colon-separated parts are returned unmasked.
        if (macParts.length != 6) {
            return macAddress;
        }

        StringBuilder sb = new StringBuilder();
        // Keeps the first and last octets and masks the rest; "aa:bb:cc:dd:ee:ff" becomes
        // "aa:**:**:**:**:ff".
        for (int i = 0; i < macParts.length; ++i) {
            final int second = 1;
            if (i == 0) {
                sb.append(macParts[i]);
            } else if (i == macParts.length - second) {
                sb.append(":");
                sb.append(macParts[i]);
            } else {
                sb.append(":**");
            }
        }
        return sb.toString();
    }

    /**
     * Mask the string, keeping only the first char and, for strings of four or more chars, the last two.
     *
     * @param str the string need to hide
     * @return the first char followed by "**" and the last two chars, or by "*" for shorter strings
     */
    public static String maskEdges(String str) {
        if (privacyPrintAllowed || str == null || str.isEmpty()) {
            return str;
        }
        // "abcdef" becomes "a**ef"; "abc" becomes "a*".
        if (str.length() >= 4) {
            str = str.charAt(0) + "**" + str.substring(str.length() - 2);
        } else {
            str = str.charAt(0) + "*";
        }
        return str;
    }

    /**
     * Parse byte array. If privacy printing is allowed, just transform it to a []
     * format string. Otherwise print hash and length of the byte array.
     *
     * @param bytes byte array.
     */
    public static String toLogString(byte[] bytes) {
        if (privacyPrintAllowed) {
            return Arrays.toString(bytes);
        } else {
            StringBuilder sb = new StringBuilder();
            // Logs only the hash and length; a null array gives hash 0 and len 0.
            sb.append("{hash=").append(hashBytes(bytes)).append(", len=").append(bytes == null ? 0 : bytes.length).append("}");
            return sb.toString();
        }
    }

    /**
     * Mask the string with the hex codes of its first and last chars.
     *
     * @param str the string need to hide
     * @return hex of the first char, "**", then hex of the last char.
     */
    public static String maskEnds(String str) {
        if (privacyPrintAllowed || str == null || str.isEmpty()) {
            return str;
        }
        // A single-char string is returned unmasked; "ab" becomes "61**62".
        if (str.length() >= 2) {
            str = toHex(str.substring(0, 1)) + "**" + toHex(str.substring(str.length() - 1));
        }
        return str;
    }


    /**
     * Refresh feature switch {@code privacyPrintAllowed}.
     *
     * @param isOtaDebug {@code true} to allow privacy printing regardless of the system setting.
     */
    public static void refreshPrivacyFlag(@NonNull Context context, boolean isOtaDebug) {
        // The flag defaults to disabled when the setting is missing.
        int value = Settings.System.getInt(context.getContentResolver(), PRIVACY_PRINT_KEY, DISABLED_VALUE);
        // In OTA debug mode masking is off whatever the setting says.
        privacyPrintAllowed = isOtaDebug || (value == ENABLED_VALUE);
    }
}
