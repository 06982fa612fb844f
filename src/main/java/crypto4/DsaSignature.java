/*
 * Provides a signature engine that can only verify: it hashes the signed data with SHA-1 and
 * passes that hash, the signature bytes and a stored public key to ACDSA.verify. A caller first
 * passes a key to engineInitVerify, then feeds data through either engineUpdate, then calls
 * engineVerify. The digest is created on the first update and is cleared on init and after each
 * verify, so each verification starts from an empty hash. Signing and parameter calls throw
 * UnsupportedOperationException.
 */
package crypto4;

import com.xiaomi.finddevice.common.advancedcrypto.ACDSA;
import com.xiaomi.finddevice.common.advancedcrypto.ACDSAPublicKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class DsaSignature extends SignatureSpi {
    /**
     * Null until the first update after init or verify; holds the running hash between updates.
     */
    public MessageDigest digest;
    /**
     * Set by engineInitVerify from the key converted by ACDSAPublicKey.fromPublicKey.
     */
    public ACDSAPublicKey publicKey;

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

    /**
     * SHA-1 is required on every Java platform, so the checked exception is rethrown unchecked
     * rather than declared.
     */
    public MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-1 support. ", e);
        }
    }

    @Override
    public Object engineGetParameter(String param) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter not supported, yet. ");
    }

    @Override
    public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineInitSign not supported, yet. ");
    }

    @Override
    public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        // A key that fromPublicKey rejects with CryptoException surfaces as InvalidKeyException,
        // the type the Signature API declares.
        try {
            this.publicKey = ACDSAPublicKey.fromPublicKey(publicKey);
            // Drops any data hashed before this key was set.
            digest = null;
        } catch (CryptoException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    public void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineSetParameter not supported, yet. ");
    }

    @Override
    public byte[] engineSign() throws SignatureException {
        throw new UnsupportedOperationException("engineSign not supported, yet. ");
    }

    @Override
    public boolean engineVerify(byte[] sigBytes) throws SignatureException {
        try {
            // With no update there is no hash, so this throws instead of verifying the hash of
            // empty input.
            if (digest == null) {
                throw new SignatureException("Update not called. ");
            }
            // digest() yields the 20-byte SHA-1 hash, which ACDSA.verify checks against sigBytes.
            return ACDSA.verify(digest.digest(), sigBytes, publicKey);
        } finally {
            // The digest is single-use; a new one is created on the next update.
            digest = null;
        }
    }
}
