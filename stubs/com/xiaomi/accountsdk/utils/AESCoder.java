// Stand-in for com.xiaomi.accountsdk.utils.AESCoder of the maker's account SDK (sign-in; outside code
// the tree lacks): AES/CBC/PKCS5Padding with the given key and a fixed IV.
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.CipherException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder {
    private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.US_ASCII);

    private final SecretKeySpec mKey;

    public AESCoder(byte[] key) {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new IllegalArgumentException("bad AES key length");
        }
        mKey = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] plain) throws CipherException {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    public byte[] decrypt(byte[] encrypted) throws CipherException {
        return run(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] run(int mode, byte[] data) throws CipherException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, mKey, new IvParameterSpec(IV));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CipherException("aes failed", e);
        }
    }
}
