package util.common;

import crypto4.CryptoException;

/**
 * Encrypts and decrypts strings, the cipher text as Base64.
 */
public interface Coder {
    String encrypt(String content) throws CryptoException;

    String decrypt(String cipher) throws CryptoException;
}
