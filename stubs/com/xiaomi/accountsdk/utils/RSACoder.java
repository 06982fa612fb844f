// Stand-in for com.xiaomi.accountsdk.utils.RSACoder of the maker's account SDK (sign-in; outside code the
// tree lacks): RSA key pairs and RSA/ECB/PKCS1Padding decryption.
package com.xiaomi.accountsdk.utils;

import crypto4.CryptoException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public final class RSACoder {
    private RSACoder() {
    }

    public static KeyPair generateRsaKeyPair(int bits) throws CryptoException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CryptoException("fail to generate rsa key pair", e);
        }
    }

    public static byte[] decrypt(byte[] data, PrivateKey key) throws CryptoException {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("fail to decrypt by rsa", e);
        }
    }
}
