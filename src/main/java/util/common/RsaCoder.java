package util.common;

import com.xiaomi.accountsdk.request.CipherException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * RSA for the app-key exchange: a fresh key pair whose public half goes to the key service, and
 * decryption of what the service sends back under it.
 */
public class RsaCoder {
    public static final String ALGORITHM = "RSA";
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static KeyPair generateKeyPair(int keySize) throws CipherException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
            generator.initialize(keySize);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CipherException("RSA key pair generation failed", e);
        }
    }

    public static byte[] decrypt(byte[] data, PrivateKey key) throws CipherException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CipherException("RSA decryption failed", e);
        }
    }
}
