/*
 * Hashes a string with SHA-1 and returns the first 16 characters of the digest's Base64 encoding;
 * a null input gives null.
 */
package app.cloud.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static String sha1(String value) {
        return sha1Base64(value, 8);
    }

    public static String sha1Base64(String value, int flags) {
        if (value == null) {
            return null;
        }
        try {
            // Uses the platform default charset, which is UTF-8 on Android.
            byte[] valueBytes = value.getBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(valueBytes);
            // The 20-byte digest encodes to at least 27 characters, so the cut to 16 is always in
            // range and keeps the first 96 bits.
            return Base64.encodeToString(digest.digest(), flags).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }
}
