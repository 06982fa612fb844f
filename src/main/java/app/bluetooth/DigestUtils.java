/*
 * Static helpers that hash a byte array in one call with MessageDigest.
 */
package app.bluetooth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * Returns a 16-byte digest; a missing algorithm is rethrown as an unchecked
     * IllegalStateException.
     */
    public static byte[] md5Digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }

    public static byte[] sha256Digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            // Returns a 32-byte digest when the algorithm lookup succeeds.
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }
}
