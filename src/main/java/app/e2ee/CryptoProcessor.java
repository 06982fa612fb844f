/*
 * Defines one template for ciphers over a value of type T: subclasses implement process for a
 * given javax.crypto Cipher mode, while decrypt and encrypt pass the same record with DECRYPT_MODE
 * or ENCRYPT_MODE.
 */
package app.e2ee;

import javax.crypto.Cipher;

import e2ee.EncryptedRecord;

public abstract class CryptoProcessor<T> {

    public abstract T process(T t, EncryptedRecord encryptedRecord, int mode)
        throws E2eeException, InterruptedException;

    public T decrypt(T t, EncryptedRecord encryptedRecord)
        throws E2eeException, InterruptedException {
        return process(t, encryptedRecord, Cipher.DECRYPT_MODE);
    }

    public T encrypt(T t, EncryptedRecord encryptedRecord)
        throws E2eeException, InterruptedException {
        return process(t, encryptedRecord, Cipher.ENCRYPT_MODE);
    }
}
