package crypto2;

import android.util.Base64;

import java.security.SecureRandom;

public class HexCodec {
    public static final int ENCODING_VERSION = 11;
    public static final int KEY_LENGTH_BYTES = 16;

    // 将 offset / 16 作为进位加到编码后的字节序列末尾
    public static String encodeWithOffset(long offset, String keyHex) {
        // keyHex must decode to at least one byte, or the first index below is -1.
        byte[] result = decodeToBytes(keyHex);
        int v = result.length;
        // Integer division drops the remainder. Offset 35 adds 2, and offsets 0 to 15 add nothing.
        int n = (int) (offset / KEY_LENGTH_BYTES);
        // This adds n to the bytes as a big-endian number, starting from the last byte. For
        // example, last byte 0xFF plus 2 gives 0x01 with a carry of 1 into the previous byte. A
        // carry out of the first byte is dropped, so the value wraps around.
        do {
            v -= 1;
            int t = n + (result[v] & 255);
            result[v] = (byte) t;
            n = t >> 8;
        } while (v != 0);

        return encodeToString(result);
    }

    public static byte[] decodeToBytes(String hex) {
        return Base64.decode(hex, ENCODING_VERSION);
    }

    public static String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, ENCODING_VERSION);
    }
    public static String generateRandomKey() {

        byte[] bytes = new byte[KEY_LENGTH_BYTES];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(bytes);
        return encodeToString(bytes);
    }

}
