/*
 * Encrypts and decrypts byte arrays with AES in GCM mode through the JCE. Every call builds a
 * fresh Cipher, key spec and parameter spec, so no cipher state is shared between calls or
 * threads. The encrypt/decrypt and encryptGcmDefault/decryptGcmDefault pairs behave the same and
 * use a 96-bit tag, while the Tag128 pair uses a 128-bit tag. Data must be decrypted by a method
 * with the same tag length as the one that encrypted it. Every JCE failure, including a failed tag
 * check, surfaces as CryptoException.
 */
package app.bluetooth;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto4.CryptoException;

/**
 * AES-GCM helpers using either a 96-bit or a 128-bit authentication tag.
 */
public class AesGcmCipher {
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The methods below pass this to GCMParameterSpec as the tag length, not the IV length; the IV
     * length is whatever array the caller passes.
     */
    public static final int IV_LENGTH_BITS       = 96;
    public static final int NONCE_LENGTH_BITS    = 96;   // 12 bytes, standard GCM nonce
    public static final int TAG_LENGTH_BITS      = 128;  // 16 bytes, standard GCM tag

    /**
     * Emits two lowercase hex digits per byte, so {0x0A, (byte)0xFF} gives "0aff"; a null array
     * gives the text "null" and an empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }



    // ==================== AES-GCM ====================

    /**
     * AES-GCM encryption with a 96-bit tag.
     *
     * @param aesKey    AES key
     * @param iv        GCM IV
     * @param plaintext data to encrypt
     * @return ciphertext with the tag appended
     */


    public static byte[] encrypt(byte[] aesKey, byte[] iv, byte[] plaintext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first argument is the tag length in bits, so the output is the plaintext length
            // plus 12 bytes; a 5-byte plaintext yields 17 bytes.
            GCMParameterSpec paramSpec = new GCMParameterSpec(IV_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM encrypt failed", e);
        }
    }

    /**
     * AES-GCM decryption with a 96-bit tag.
     *
     * @param aesKey     AES key
     * @param iv         GCM IV
     * @param ciphertext encrypted data with the tag appended
     * @return decrypted plaintext
     */


    public static byte[] decrypt(byte[] aesKey, byte[] iv, byte[] ciphertext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            GCMParameterSpec paramSpec = new GCMParameterSpec(IV_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            // doFinal checks the 96-bit tag at the end of the ciphertext and throws when it does
            // not match or the input is shorter than the tag, so no unverified plaintext is
            // returned.
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM decryption failed", e);
        }
    }


    // ========== GCM ==========
    public static byte[] encryptGcmDefault(byte[] aesKey, byte[] iv, byte[] plaintext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            GCMParameterSpec paramSpec = new GCMParameterSpec(IV_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM encrypt failed", e);
        }
    }

    public static byte[] decryptGcmDefault(byte[] aesKey, byte[] iv, byte[] ciphertext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            GCMParameterSpec paramSpec = new GCMParameterSpec(IV_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM decryption failed", e);
        }
    }

    // ========== GCM, 128-bit tag ==========
    public static byte[] encryptWithTag128(byte[] aesKey, byte[] iv, byte[] plaintext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag adds 16 bytes, so a 5-byte plaintext yields 21 bytes; output from
            // encrypt cannot be decrypted here because the tag lengths differ.
            GCMParameterSpec paramSpec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM encrypt failed", e);
        }
    }

    public static byte[] decryptWithTag128(byte[] aesKey, byte[] iv, byte[] ciphertext) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec paramSpec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            throw new CryptoException("AES-GCM decryption failed", e);
        }
    }

}
