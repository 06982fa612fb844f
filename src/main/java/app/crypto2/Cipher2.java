/*
 * Cipher contract: initialize from a random source, name the algorithm, process bytes from an
 * offset, then finish.
 */
package app.crypto2;

import java.security.SecureRandom;

import crypto4.CryptoException;

public interface Cipher2 {
    void init(SecureRandom random) throws IllegalArgumentException;

    String getAlgorithmName();

    int processBytes(byte[] data, int offset);

    int doFinal(byte[] data) throws CryptoException;
}
