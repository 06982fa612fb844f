/*
 * Wraps AES with a key fixed at construction, turning UTF-8 strings into NO_WRAP Base64 ciphertext
 * and back, or working on raw bytes. The string methods handle Base64 and delegate to decryptRaw
 * and encryptRaw, which build a new Cipher on each call from the transformation and provider
 * fields. The methods without an IV argument take it from getIv, so all of them share one IV
 * unless a subclass overrides it. Failures come back as CryptoException.
 */
package util.common;

import android.text.TextUtils;
import android.util.Base64;

import crypto4.CryptoException;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCoder implements Coder {
    public static final String TAG = "AESCoder";
    public static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    public static final String PROVIDER_BC = "BC";
    public static final int BLOCK_SIZE = 16;

    public static final String CHARSET = "UTF-8";

    /**
     * Null or empty means CBC_TRANSFORMATION; only an exact match with GCM_TRANSFORMATION selects
     * a GCM parameter spec, and any other value gets an IvParameterSpec.
     */
    public String transformation;
    /**
     * Stays BC only for the one-argument constructors; the three-argument ones replace it with
     * whatever provider is passed.
     */
    public String provider = PROVIDER_BC;
    public SecretKeySpec key;

    /**
     * Sixteen ASCII digits give 16 bytes, matching BLOCK_SIZE as the CBC IV length.
     */
    public static final byte[] DEFAULT_IV = "0102030405060708".getBytes();

    public AesCoder(String aesTransformation, String aesProvider, String aesKey) {
        this(aesKey);
        transformation = aesTransformation;
        provider = aesProvider;
    }

    /**
     * A 24-character Base64 string decodes to a 16-byte key; null is passed on so the byte
     * constructor throws SecurityException.
     */
    public AesCoder(String aesKey) {
        this(aesKey == null ? null : Base64.decode(aesKey, Base64.NO_WRAP));
    }

    public AesCoder(String aesTransformation, String aesProvider, byte[] aesKey) {
        this(aesKey);
        transformation = aesTransformation;
        provider = aesProvider;
    }

    public AesCoder(byte[] aesKey) {
        if (aesKey == null) {
            throw new SecurityException("aes key is null");
        }
        // Only logs: 24- and 32-byte keys still work as AES, while other lengths fail at
        // Cipher.init and surface as CryptoException.
        if (aesKey.length != 16) {
            AppLog.w(TAG, "aesKey is invalid");
        }

        key = new SecretKeySpec(aesKey, "AES");
    }

    public byte[] getIv() {
        return DEFAULT_IV;
    }

    @Override
    public String decrypt(String cipher) throws CryptoException {
        return decryptWithIv(cipher, getIv());
    }

    @Override
    public String encrypt(String content) throws CryptoException {
        return encryptWithIv(content, getIv());
    }

    public byte[] decryptBytes(byte[] bytes) throws CryptoException {
        return decryptRaw(bytes, getIv());
    }

    /**
     * Null input returns null instead of throwing; a CryptoException from decryptRaw is caught
     * here too and wrapped again.
     */
    public String decryptWithIv(String cipher, byte[] iv) throws CryptoException {
        if (cipher == null) {
            AppLog.w(TAG, "decrypt failed for empty data");
            return null;
        }
        try {
            byte[] cipherBytes = Base64.decode(cipher, Base64.NO_WRAP);
            byte[] result = decryptRaw(cipherBytes, iv);
            return new String(result, CHARSET);
        } catch (Exception e) {
            throw new CryptoException("fail to decrypt by aescoder", e);
        }
    }

    public byte[] decryptRaw(byte[] cipher, byte[] iv) throws CryptoException {
        try {
            final String trans =
                    TextUtils.isEmpty(transformation) ? CBC_TRANSFORMATION : transformation;
            Cipher cipherImpl = Cipher.getInstance(trans, provider);

            // A 128-bit authentication tag, so doFinal fails when the tag does not verify.
            AlgorithmParameterSpec parameterSpec = GCM_TRANSFORMATION.equals(transformation)
                    ? new GCMParameterSpec(128, iv) :
                    new IvParameterSpec(iv);

            cipherImpl.init(Cipher.DECRYPT_MODE, key, parameterSpec);

            // Checked after init, so null input leaves through the catch as CryptoException.
            if (cipher == null) {
                throw new IllegalBlockSizeException("no block data");
            }
            return cipherImpl.doFinal(cipher);
        } catch (Exception e) {
            throw new CryptoException("fail to decrypt by aescoder", e);
        }
    }

    public byte[] encryptBytes(byte[] bytes) throws CryptoException {
        return encryptRaw(bytes, getIv());
    }

    /**
     * Null content throws inside the try and is reported as CryptoException; under CBC a 5-byte
     * string pads to one 16-byte block, encoded as 24 Base64 characters.
     */
    public String encryptWithIv(String content, byte[] iv) throws CryptoException {
        try {
            byte[] encrypted = encryptRaw(content.getBytes(CHARSET), iv);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException("fail to encrypt by aescoder", e);
        }
    }

    public byte[] encryptRaw(byte[] content, byte[] iv) throws CryptoException {
        try {
            final String trans =
                    TextUtils.isEmpty(transformation) ? CBC_TRANSFORMATION : transformation;
            Cipher cipherImpl = Cipher.getInstance(trans, provider);

            AlgorithmParameterSpec parameterSpec = GCM_TRANSFORMATION.equals(transformation)
                    ? new GCMParameterSpec(128, iv) :
                    new IvParameterSpec(iv);
            cipherImpl.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
            return cipherImpl.doFinal(content);
        } catch (Exception e) {
            throw new CryptoException("fail to encrypt by aescoder", e);
        }
    }
}
