/*
 * Implements the two HKDF steps on HMAC-SHA256. extract turns a salt and input key material into a
 * pseudorandom key, and expand stretches such a key to any length. Both reinitialise the single
 * Mac held by the instance, so calls on a shared instance must not overlap.
 */
package com.xiaomi.finddevice.v2.data;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF 算法
 */
public class HKDF {
    private final Mac mac;
    private final int hashLength;

    private HKDF(String algorithm) throws Exception {
        this.mac = Mac.getInstance(algorithm);
        this.hashLength = mac.getMacLength();
    }

    public static HKDF fromHmacSha256() throws Exception {
        return new HKDF("HmacSHA256");
    }

    /**
     * HKDF 的 Expand 过程。
     * @param pseudoRandomKey 一般为 Extract 过程的输出
     * @param outputLength 所需的密钥长度
     * @return 生成的 HKDF 密钥
     */

    public byte[] expand(byte[] pseudoRandomKey, int outputLength) throws Exception {
        // Number of blocks needed, rounded up. For example, 42 bytes with a 32-byte hash gives 2
        // blocks, and the second copies only 10 bytes. A length of 0 gives an empty result.
        int iterations = (int) Math.ceil((double) outputLength / hashLength);
        byte[] result = new byte[outputLength];
        byte[] mixin = new byte[0];

        SecretKeySpec keySpec = new SecretKeySpec(pseudoRandomKey, mac.getAlgorithm());
        mac.init(keySpec);

        for (int i = 0; i < iterations; i++) {
            // Each block is the HMAC of the previous block followed by a one-byte counter starting
            // at 1. No context info is mixed in.
            mac.update(mixin);
            mac.update((byte) (i + 1));

            mixin = mac.doFinal();

            System.arraycopy(mixin, 0, result, i * hashLength, Math.min(hashLength, outputLength - (i * hashLength)));
        }

        return result;
    }

    /**
     *  HKDF 的 Extract 过程。
     * @param salt 可选的盐值
     * @param inputKeyMaterial 输入的密钥材料
     * @return 生成的 HKDF 密钥
     */

    public byte[] extract(byte[] salt, byte[] inputKeyMaterial) throws Exception {
        byte[] ikm = inputKeyMaterial;
        byte[] actualSalt = salt;

        // A null or empty salt becomes hashLength zero bytes. A shorter salt is zero-padded, and a
        // longer one keeps only its first hashLength bytes.
        if (salt == null) {
            actualSalt = new byte[hashLength];
        } else if (salt.length == 0) {
            actualSalt = new byte[hashLength];
        }

        if (actualSalt.length != hashLength) {
            byte[] newSalt = new byte[hashLength];
            System.arraycopy(actualSalt, 0, newSalt, 0, Math.min(actualSalt.length, hashLength));

            if (actualSalt.length < hashLength) {
                Arrays.fill(newSalt, actualSalt.length, hashLength, (byte) 0);
            }

            actualSalt = newSalt;
        }

        SecretKeySpec keySpec = new SecretKeySpec(actualSalt, mac.getAlgorithm());
        mac.init(keySpec);

        return mac.doFinal(ikm);
    }
}
