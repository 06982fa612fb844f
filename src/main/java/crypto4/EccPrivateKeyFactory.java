/*
 * Key factory registered for "EC" that turns PKCS#8-encoded private key bytes into the
 * native-backed ECC private key type. A call to KeyFactory.generatePrivate reaches
 * engineGeneratePrivate, which rejects any spec that is not a PKCS8EncodedKeySpec and hands the
 * encoded bytes to the native parser. Parse failures reach the caller as InvalidKeySpecException,
 * so callers only see the standard JCA exception.
 */
package crypto4;

import com.xiaomi.finddevice.common.advancedcrypto.ACECCPrivateKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class EccPrivateKeyFactory extends KeyFactorySpi {
    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // A null spec also fails this instanceof test and is reported as an unsupported spec type.
        if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only PKCS8EncodedKeySpec. ");
        }

        try {
            return ACECCPrivateKey.parse(((PKCS8EncodedKeySpec) keySpec).getEncoded());
        } catch (CryptoException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGeneratePublic not supported, yet. ");
    }

    @Override
    public <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> tClass) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGetKeySpec not supported, yet. ");
    }

    @Override
    public Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineTranslateKey not supported, yet. ");
    }
}
