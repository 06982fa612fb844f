/*
 * Wraps PKCS#8-encoded ACECC private-key bytes as a java.security.PrivateKey. Bytes are only
 * natively validated through parse or fromPrivateKey.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.PrivateKey;

import crypto4.CryptoException;
import crypto4.NativeLibLoader;

public class ACECCPrivateKey implements PrivateKey {
    public static final String ALGORITHM = "ACECC";
    public static final String FORMAT = "PKCS#8";
    /**
     * Stores the caller's array itself, and getEncoded hands back that same array, so the key
     * material is shared with whoever passed it in.
     */
    public byte[] encodedKey;

    static {
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    /**
     * No validation here; parse is the checked way to build an instance.
     */
    public ACECCPrivateKey(byte[] PKCS8Bytes) {
        this.encodedKey = PKCS8Bytes;
    }

    public static ACECCPrivateKey fromPrivateKey(PrivateKey key) throws CryptoException, InvalidKeyException {
        // The algorithm must be ACECC before the format is looked at; then only PKCS#8 is
        // accepted.
        if (!ALGORITHM.equals(key.getAlgorithm())) {
            throw new InvalidKeyException("Key algorithm is not ACECC. ");
        } else if (FORMAT.equals(key.getFormat())) {
            return parse(key.getEncoded());
        } else {
            throw new InvalidKeyException("Key format is not PKCS#8. ");
        }
    }

    /**
     * Throws CryptoException when native validation rejects the bytes, so a returned key always
     * passed the check.
     */
    public static ACECCPrivateKey parse(byte[] PKCS8Bytes) throws CryptoException {
        if (isValidPKCS8Bytes(PKCS8Bytes)) {
            return new ACECCPrivateKey(PKCS8Bytes);
        }
        throw new CryptoException("Bad bytes for ACECCPrivateKey. ");
    }

    private static native boolean isValidPKCS8Bytes(byte[] PKCS8Bytes);

    public String getAlgorithm() {
        return ALGORITHM;
    }

    public byte[] getEncoded() {
        return this.encodedKey;
    }

    public String getFormat() {
        return FORMAT;
    }
}
