/*
 * Wraps MessageDigest for one-shot hashes of a whole byte array, looking up each algorithm by the
 * name shown. A missing algorithm becomes an unchecked IllegalStateException, so callers need no
 * checked-exception handling.
 */
package com.xiaomi.finddevice.v2.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static byte[] sha256(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA256");
            return sha1.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }

    public static byte[] md5(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("MD5");
            return sha1.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }
}
