/*
 * Computes MD5 digests of strings as uppercase hex, either whole or trimmed to a trailing suffix.
 */
package app.device.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * Returns the last count characters of the 32-character digest, e.g. count 6 yields its final
     * 6 characters; a count of 32 or more returns the whole digest.
     */
    public static String lastChars(String ori, int count) {
        String md5 = md5Hex(ori);
        int length = md5.length();
        if (length > count) {
            return md5.substring(length - count, length);
        } else {
            return md5;
        }
    }

    /**
     * The masked form of an id (fid, eid) used in reports: its MD5 hex.
     */
    public static String hash(String ori) {
        return md5Hex(ori);
    }

    public static String md5Hex(String ori) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(ori.getBytes());
            // Treating the digest as a positive BigInteger and formatting with zero padding to
            // width 32 keeps leading zero bytes, so the result is always 32 uppercase hex
            // characters.
            return String.format("%1$032X", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
