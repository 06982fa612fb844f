/*
 * Wraps X.509-encoded ACDSA public-key bytes as a java.security.PublicKey. Bytes are only checked
 * by native code when they go through parse or fromPublicKey.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import crypto4.CryptoException;
import crypto4.NativeLibLoader;

public class ACDSAPublicKey implements PublicKey {
    public static final String ALGORITHM = "ACDSA";
    public static final String FORMAT = "X.509";
    /**
     * Holds the very array given to the constructor, and getEncoded returns that same array, so
     * changes made by a caller show through.
     */
    public byte[] encodedKey;

    static {
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    /**
     * Skips validation; parse is the checked way to build an instance.
     */
    public ACDSAPublicKey(byte[] X509Bytes) {
        this.encodedKey = X509Bytes;
    }

    public static ACDSAPublicKey fromPublicKey(PublicKey key) throws CryptoException, InvalidKeyException {
        // The algorithm is checked before the format, so a key that has both wrong reports the
        // algorithm error.
        if (!"ACDSA".equals(key.getAlgorithm())) {
            throw new InvalidKeyException("Key algorithm is not ACDSA. ");
        } else if ("X.509".equals(key.getFormat())) {
            return parse(key.getEncoded());
        } else {
            throw new InvalidKeyException("Key format is not X.509. ");
        }
    }

    /**
     * Accepts the bytes only if the native check passes; otherwise throws CryptoException.
     */
    public static ACDSAPublicKey parse(byte[] X509Bytes) throws CryptoException {
        if (isValidX509Bytes(X509Bytes)) {
            return new ACDSAPublicKey(X509Bytes);
        }
        throw new CryptoException("Bad bytes for ACDSAPublicKey. ");
    }

    private static native boolean isValidX509Bytes(byte[] X509Bytes);

    public String getAlgorithm() {
        return "ACDSA";
    }

    public byte[] getEncoded() {
        return this.encodedKey;
    }

    public String getFormat() {
        return "X.509";
    }
}
