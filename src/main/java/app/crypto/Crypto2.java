package app.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts text for release logs so that no plain values land in them: AES-GCM under a key made
 * once per process, the 12-byte nonce first, the whole encoded with the given android.util.Base64
 * flags. The key never leaves the process, so the output can only be compared, not read back.
 */
public final class Crypto2 {
    private static final int NONCE_LENGTH = 12;
    private static volatile SecretKey sKey;

    private Crypto2() {
    }

    private static SecretKey key() throws Exception {
        if (sKey == null) {
            synchronized (Crypto2.class) {
                if (sKey == null) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(128);
                    sKey = generator.generateKey();
                }
            }
        }
        return sKey;
    }

    /**
     * Empty string when the data is null or the cipher fails.
     */
    public static String encrypt(byte[] data, int base64Flags) {
        if (data == null) {
            return "";
        }
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.encodeToString(out, base64Flags);
        } catch (Exception e) {
            return "";
        }
    }
}
