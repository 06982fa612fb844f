/*
 * Key factory registered for "DSA" that turns X.509-encoded public key bytes into the
 * native-backed DSA public key type. A call to KeyFactory.generatePublic reaches
 * engineGeneratePublic, which checks the spec type and hands the encoded bytes to the native
 * parser. Parse failures reach the caller as InvalidKeySpecException, the exception that the
 * KeyFactory contract declares.
 */
package crypto4;

import com.xiaomi.finddevice.common.advancedcrypto.ACDSAPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class DsaPublicKeyFactory extends KeyFactorySpi {
    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Any other spec type fails here before parsing starts, and so does a null spec, because
        // instanceof is false for null.
        if (!(keySpec instanceof X509EncodedKeySpec)) {
            throw new InvalidKeySpecException("Support only X509EncodedKeySpec");
        }

        try {
            return ACDSAPublicKey.parse(((X509EncodedKeySpec) keySpec).getEncoded());
        } catch (CryptoException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        throw new UnsupportedOperationException("engineGeneratePrivate not supported, yet. ");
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
