/*
 * Abstract engine that can only sign. engineInitSign converts the key to an ACECCPrivateKey.
 * Updates hash the message into a digest that a subclass supplies through getMessageDigest.
 * engineSign hands the finished digest and the key to ACECC.sign. The digest is created on the
 * first update and cleared after every sign, even one that fails, so each signature needs fresh
 * updates.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import crypto4.CryptoException;

public abstract class ACECDSASignature extends SignatureSpi {
    private MessageDigest mMessageDigest;
    private ACECCPrivateKey mPrivateKey;

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new UnsupportedOperationException("engineInitVerify not supported, yet. ");
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        try {
            // If conversion fails, the previous key stays in place and the library error is
            // rethrown as InvalidKeyException.
            mPrivateKey = ACECCPrivateKey.fromPrivateKey(privateKey);
        } catch (CryptoException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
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
        try {
            // Signing with no update at all fails instead of signing the hash of empty input.
            if (mMessageDigest == null) {
                throw new SignatureException("Update not called. ");
            }
            return ACECC.sign(mMessageDigest.digest(), mPrivateKey);
        } finally {
            mMessageDigest = null;
        }
    }

    @Override
    protected boolean engineVerify(byte[] bytes) throws SignatureException {
        throw new UnsupportedOperationException("engineVerify not supported, yet. ");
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
     * Subclasses fix the hash algorithm here. It is called on the first update after construction
     * or after the previous sign.
     */
    protected abstract MessageDigest getMessageDigest();
}
