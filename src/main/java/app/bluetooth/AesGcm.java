/*
 * Decrypts and authenticates AES-GCM data in one call and returns the plaintext; associated data
 * is optional.
 */
package app.bluetooth;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcm {
    public static byte[] decrypt(byte[] keyBytes, byte[] iv, byte[] cipherAndTag, byte[] aad) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // A 128-bit tag means cipherAndTag must end with the 16-byte tag; doFinal throws if the
        // tag, key, iv or aad do not match.
        GCMParameterSpec paramSpec = new GCMParameterSpec(128, iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        return cipher.doFinal(cipherAndTag);
    }
}
