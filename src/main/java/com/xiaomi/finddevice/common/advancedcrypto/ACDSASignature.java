/*
 * Signature engine that can only verify. engineInitVerify converts the supplied key to an
 * ACDSAPublicKey. Each update feeds a SHA-1 digest that is created on the first byte. engineVerify
 * passes the finished digest, the signature bytes and the key to ACDSA.verify. The digest is
 * dropped on init and after every verify, whether the verify returns or throws, so each
 * verification needs at least one update after init or after the previous verify.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import crypto4.CryptoException;

public class ACDSASignature extends SignatureSpi {
    private MessageDigest mMessageDigest;
    private ACDSAPublicKey mPublicKey;

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        try {
            mPublicKey = ACDSAPublicKey.fromPublicKey(publicKey);
            // Drops any partly fed digest, so data hashed before re-initialization is not mixed
            // into the next verification.
            mMessageDigest = null;
        } catch (CryptoException e) {
            // If conversion fails, mPublicKey keeps its previous value and the library error comes
            // back as the standard InvalidKeyException.
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineInitSign not supported, yet. ");
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        // Because the digest is created lazily, a verify with no update at all fails instead of
        // checking the hash of empty input.
        if (mMessageDigest == null) {
            mMessageDigest = getMessageDigest();
        }
        mMessageDigest.update(b);
    }

    @Override
    protected void engineUpdate(byte[] bytes, int i, int i1) throws SignatureException {
        if (mMessageDigest == null) {
            mMessageDigest = getMessageDigest();
        }
        mMessageDigest.update(bytes, i, i1);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        throw new UnsupportedOperationException("engineSign not supported, yet. ");
    }

    @Override
    protected boolean engineVerify(byte[] bytes) throws SignatureException {
        try {
            // Throwing here still runs the finally block, which does no harm because the digest is
            // already null.
            if (mMessageDigest == null) {
                throw new SignatureException("Update not called. ");
            }
            return ACDSA.verify(mMessageDigest.digest(), bytes, mPublicKey);
        } finally {
            mMessageDigest = null;
        }

    }

    @Override
    protected void engineSetParameter(String s, Object o) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineSetParameter not supported, yet. ");
    }

    @Override
    protected Object engineGetParameter(String s) throws InvalidParameterException {
        throw new UnsupportedOperationException("engineGetParameter not supported, yet. ");
    }

    /**
     * Protected so a subclass can pick another hash. A missing SHA-1 provider becomes an unchecked
     * exception because the update methods may only throw SignatureException.
     */
    protected MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-1 support. ", e);
        }
    }
}
