package crypto2;

import android.util.Base64;

/**
 * Base64 text/bytes conversion with android.util.Base64 flags (e.g. URL_SAFE | NO_PADDING |
 * NO_WRAP).
 */
public final class CodecUtil {
    private CodecUtil() {
    }

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
