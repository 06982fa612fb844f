/*
 * Key factory service provider that builds ACECCPrivateKey objects from PKCS#8-encoded bytes
 * through ACECCPrivateKey.parse. It can only produce private keys. Public key generation, key spec
 * export and key translation all throw UnsupportedOperationException.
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

import crypto4.CryptoException;

public class ACECCKeyFactory extends KeyFactorySpi {
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGeneratePublic not supported, yet. ");
    }

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // A null spec or any other type, such as X.509, is refused with InvalidKeySpecException
        // before parsing.
        if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only PKCS8EncodedKeySpec. ");
        }

        try {
            return ACECCPrivateKey.parse(((PKCS8EncodedKeySpec)keySpec).getEncoded());
        } catch (CryptoException e) {
            throw new InvalidKeySpecException(e);
        }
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
