/*
 * Turns encoded key bytes into this package's key objects. A native call reports the key type, and
 * only ACECC private keys (PKCS#8) and ACDSA public keys (X.509) are built. For any other type the
 * static parse methods return null. The KeyFactorySpi engine methods turn that null, or a spec of
 * the wrong class, into InvalidKeySpecException. Key-spec export and key translation always throw
 * UnsupportedOperationException.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import crypto4.CryptoException;
import crypto4.NativeLibLoader;

public class ACAsymKeyFactory extends KeyFactorySpi {
    public static final String DSA_PUBLIC_KEY_TYPE = "ACDSAPublic";
    public static final String EC_PRIVATE_KEY_TYPE = "ACECCPrivate";
    public static final String KEY_TYPE_UNKNOWN = "ACKeyUnknown";

    static {
        // Loads advanced_crypto_jni when the class is initialised, so the native type queries
        // below are bound before first use.
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    public static PrivateKey parsePrivateKey(byte[] PKCS8Bytes) {
        if (PKCS8Bytes == null) {
            throw new NullPointerException("PKCS8Bytes == null");
        }
        // The native library reads the encoded bytes and returns a type tag, which is compared
        // with the constants above.
        String objectType = getPrivateKeyType(PKCS8Bytes);
        if (objectType.equals(EC_PRIVATE_KEY_TYPE)) {
            try {
                // parse runs a second native validity check on the same bytes and throws
                // CryptoException if it rejects them.
                return ACECCPrivateKey.parse(PKCS8Bytes);
            } catch (CryptoException e) {
                // The checked CryptoException is rethrown as an unchecked RuntimeException, so
                // callers of this method see no checked exception.
                throw new RuntimeException("Should never reach here. ");
            }
        }
        // Any type other than ACECCPrivate yields null rather than an exception;
        // engineGeneratePrivate turns that into InvalidKeySpecException.
        return null;
    }

    public static PublicKey parsePublicKey(byte[] X509Bytes) {
        if (X509Bytes == null) {
            throw new NullPointerException("X509Bytes == null");
        }
        String objectType = getPublicKeyType(X509Bytes);
        if (objectType.equals(DSA_PUBLIC_KEY_TYPE)) {
            try {
                return ACDSAPublicKey.parse(X509Bytes);
            } catch (CryptoException e) {
                throw new RuntimeException("Should never reach here. ");
            }
        }
        // Null here means the bytes were not an ACDSA public key; engineGeneratePublic maps it to
        // InvalidKeySpecException.
        return null;
    }

    private static native String getPrivateKeyType(byte[] keyBytes);

    private static native String getPublicKeyType(byte[] keyBytes);

    @Override
    public <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> tClass) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGetKeySpec not supported, yet. ");
    }

    @Override
    public Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineTranslateKey not supported, yet. ");
    }

    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // Only PKCS#8 specs are accepted, because parsePrivateKey takes raw PKCS#8 bytes from
        // getEncoded.
        if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only PKCS8EncodedKeySpec");
        }
        PrivateKey key = parsePrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
        if (key == null) {
            throw new InvalidKeySpecException("Unsupported key type. ");
        }
        return key;
    }

    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Only X.509 specs are accepted, matching the byte format parsePublicKey expects.
        if (!(keySpec instanceof X509EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only X509EncodedKeySpec");
        }
        PublicKey key = parsePublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
        if (key == null) {
            throw new InvalidKeySpecException("Unsupported key type. ");
        }
        return key;
    }
}
