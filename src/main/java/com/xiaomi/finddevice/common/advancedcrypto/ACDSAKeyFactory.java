/*
 * Key factory service provider that turns X.509-encoded bytes into ACDSAPublicKey objects by
 * handing the bytes to ACDSAPublicKey.parse. It can only produce public keys. The private key, key
 * spec and key translation operations all throw UnsupportedOperationException, so callers must not
 * use them.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import crypto4.CryptoException;

public class ACDSAKeyFactory extends KeyFactorySpi {
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // A null spec or any other spec type, such as PKCS#8, is refused before any parsing
        // starts.
        if (!(keySpec instanceof X509EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only X509EncodedKeySpec");
        }

        try {
            // Parse failures are rewrapped so callers see the standard key spec exception.
            return ACDSAPublicKey.parse(((X509EncodedKeySpec)keySpec).getEncoded());
        } catch (CryptoException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // Private keys in PKCS#8 form are built by the ECC key factory instead.
        throw new UnsupportedOperationException("engineGeneratePrivate not supported, yet. ");
    }

    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> tClass) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGetKeySpec not supported, yet. ");
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineTranslateKey not supported, yet. ");
    }
}
