/*
 * Hashes a string with SHA-1 and returns a 16-character Base64 prefix, URL-safe in shortSha1.
 */
package account;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * sha1 编码工具类
 */
public class Sha1Encoder {
    public static String shortSha1(String str) {
        return sha1Base64(str, Base64.URL_SAFE);
    }

    public static String sha1Base64(String str, int flags) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] sha = digest.digest(str.getBytes());
            // The 20-byte digest encodes to 28 characters, so cutting to 16 always fits and drops
            // the padding and any trailing newline.
            return Base64.encodeToString(sha, flags).substring(0, 16);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }
}
