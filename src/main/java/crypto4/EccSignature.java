/*
 * Base signing engine that hashes data with a digest chosen by a subclass and signs the finished
 * hash with the native ECC routine. engineInitSign converts the caller's private key into the
 * native key type. The update methods feed a digest that is created through createDigest on first
 * use, and engineSign passes the hash and the key to the native signer. The digest field holds the
 * state between these calls and is dropped after every sign attempt, so each signature covers only
 * the data supplied since the previous attempt.
 */
package crypto4;

import com.xiaomi.finddevice.common.advancedcrypto.ACECC;
import com.xiaomi.finddevice.common.advancedcrypto.ACECCPrivateKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public abstract class EccSignature extends SignatureSpi {
    public static final String ALGORITHM_NAME = "ACECC";
    public MessageDigest digest;
    public ACECCPrivateKey privateKey;

    /**
     * Called on the first update after construction or after the previous sign, so the digest that
     * subclasses return decides which hash algorithm the native signer receives.
     */
    public abstract MessageDigest createDigest();

    @Override
    public void engineUpdate(byte b) throws SignatureException {
        if (digest == null) {
            digest = createDigest();
        }

        digest.update(b);
    }

    @Override
    public void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        if (digest == null) {
            digest = createDigest();
        }

        digest.update(b, off, len);
    }

    @Override
    public Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter not supported, yet. ");
    }

    @Override
    public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        try {
            // If the native key type cannot be built from the given key, the failure is rethrown
            // as InvalidKeyException, which Signature.initSign declares.
            this.privateKey = ACECCPrivateKey.fromPrivateKey(privateKey);
        } catch (CryptoException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineInitVerify not supported, yet. ");
    }

    @Override
    public void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineSetParameter not supported, yet. ");
    }

    @Override
    public byte[] engineSign() throws SignatureException {
        try {
            // Signing with no update call throws instead of signing the hash of empty input; a
            // zero-length update still creates the digest, so empty data can be signed.
            if (digest == null) {
                throw new SignatureException("Update not called. ");
            }
            // The finally block clears the digest even when the native sign call throws, so data
            // from a failed attempt never ends up in the next signature.
            return ACECC.sign(digest.digest(), privateKey);
        } finally {
            // The digest is single-use; a new one is created on the next update.
            digest = null;
        }
    }

    @Override
    public boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new UnsupportedOperationException("engineVerify not supported, yet. ");
    }
}
