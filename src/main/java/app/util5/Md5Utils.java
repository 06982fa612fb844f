/*
 * MD5 helpers that hash a string's bytes in the platform default charset. They return the digest
 * as lowercase hex, a 16-character middle slice of that hex, or four raw digest bytes.
 */
package app.util5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Md5Utils {

    public static String md5Slice(String arg) {
        // Hex characters 8 through 23, which are digest bytes 4 through 11.
        return md5Hex(arg).subSequence(8, 24).toString();
    }

    public static String md5Hex(String arg) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            // Returns null when no MD5 provider is available.
            return null;
        }
        StringBuilder buf = new StringBuilder();
        byte[] buffer = arg.getBytes();

        // Hashes all bytes of the encoding.
        md.update(buffer, 0, buffer.length);
        byte hash[] = md.digest();
        for (byte b : hash) {
            buf.append(toHexByte(b));
        }
        return buf.toString();
    }

    public static byte[] md5Bytes(String arg) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
        byte[] buffer = arg.getBytes();

        md.update(buffer, 0, buffer.length);
        // Keeps the four digest bytes at indexes 6 to 9.
        return Arrays.copyOfRange(md.digest(), 6, 10);
    }

    public static String toHexByte(byte b) {
        // Maps the signed byte to 0..255: -1 becomes 127 plus 128, which is 255 and prints as ff,
        // and 5 is padded to 05.
        int var = b & 127;
        if (b < 0) {
            var += 128;
        }
        return (var < 16 ? "0" : "") + Integer.toHexString(var).toLowerCase();
    }
}
