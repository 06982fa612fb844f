/*
 * Hashes a byte array with the platform's SHA-256 MessageDigest, turning the checked
 * missing-algorithm exception into an unchecked RuntimeException.
 */
package bluetooth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests.
 */
public class HashHelper {
    public static byte[] sha256Digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-256 support. ", e);
        }
    }
}
