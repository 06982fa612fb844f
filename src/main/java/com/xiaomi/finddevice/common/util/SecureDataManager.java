/*
 * Keeps strings encrypted at rest with an AES key held in the Android keystore, and adds RSA
 * helpers. safeGenerateOrInitKey creates that key once, records the outcome in device-protected
 * preferences and caches the loaded key in sSecureKey. On later runs, initExistingKey and
 * getInitedKeyStore load it lazily. encrypt and decrypt share that key, use AES/CBC with a fixed
 * IV and zero-fill padding, tag their output with ENCODED_PREFIX so unmarked text passes through,
 * and memoise results in weak maps. The RSA part generates a keystore key pair, parses a Base64
 * public key and splits data into PKCS#1 blocks sized for a 1024-bit key.
 */
package com.xiaomi.finddevice.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.WeakHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import miui.cloud.common.XLogger;

import org.apache.miui.commons.lang3.ArrayUtils;

public class SecureDataManager {
    private static final String TAG = "SecureDataManager";
    /**
     * Name of the preferences file that records whether key generation succeeded; getSp opens it
     * in device-protected storage.
     */
    private static final String KEY_GENERATE_SECRET_KEY_SP_NODE = "generate_secret_key_ret";
    private static final String KEY_GENERATE_SECRET_KEY_SP_GENERATED = "generate_secret_key_success";
    /**
     * Keystore alias of the AES key; generateKeyAboveM, initExistingKey and deleteKey must all
     * agree on it.
     */
    private static final String KEY_NAME = "FindOffLine";
    private static final String RSA_KEY_NAME = "FindOffLineRSA";
    /**
     * Cached AES key shared by every method. It is volatile because encrypt and decrypt read it
     * without holding the class lock.
     */
    private static volatile Key sSecureKey;
    private static volatile KeyStore sKeyStore;
    /**
     * Sixteen characters give the 16-byte IV one AES block needs. encrypt and decrypt must use the
     * same IV, so with one key the same plain text always yields the same cipher text.
     */
    private static final byte[] AES_IV_BYTES = "0102030405060708".getBytes();
    private static final String ANDROID_KEY_STORE_PROVIDER = "AndroidKeyStore";
    private static final String AES_ENCRYPTION = "AES";
    private static final String BLOCK_MODE = "CBC";
    private static final String PADDING_NONE = "NoPadding";

    /**
     * Used for both RSA directions. Each doFinal handles one block, which is why the encrypt and
     * decrypt helpers loop over chunks.
     */
    private static final String PKCS1_TRANSFORM = "RSA/ECB/PKCS1Padding";
    private static final String RSA_ENCRYPTION = "RSA";
    // Marks values produced by encrypt()
    private static final String ENCODED_PREFIX = "ENCRYPTED@";
    /**
     * Ten characters, the count that decrypt strips before Base64-decoding.
     */
    private static final int ENCRYPTION_PREFIX_LENGTH = ENCODED_PREFIX.length();
    /**
     * Caches plain text to tagged cipher text. Keys are weak, so an entry can vanish once its key
     * string is unreachable elsewhere, and the next call simply recomputes it.
     */
    private static final WeakHashMap<String, String> sEncryptedDada = new WeakHashMap<String, String>();
    /**
     * Caches tagged cipher text to the decrypted plain text, with the same weak-key behaviour.
     */
    private static final WeakHashMap<String, String> sDecryptedDada = new WeakHashMap<String, String>();

    /**
     * Creates a 128-bit AES/CBC/NoPadding key in the keystore under KEY_NAME. Randomised
     * encryption is turned off so the caller may supply the fixed IV. Any failure is logged and
     * leaves sSecureKey null.
     */
    private static void generateKeyAboveM(Context context) {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE_PROVIDER);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge(TAG, "get key generator failed", e);
            return;
        } catch (NoSuchProviderException e) {
            XLogger.loge(TAG, "get key generator failed", e);
            return;
        }

        // key generator is initialized under the English locale
        Locale origLocal = Locale.getDefault();
        // The default locale and the resource configuration are switched before init and restored
        // in the finally block, even when init throws.
        setLocale(context, Locale.ENGLISH);

        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(PADDING_NONE)
                .setKeySize(128)
                .setRandomizedEncryptionRequired(false)
                .setUserAuthenticationRequired(false)
                .build();
        try {
            keyGenerator.init(keyGenParameterSpec);
        } catch (InvalidAlgorithmParameterException e) {
            XLogger.loge(TAG, "init keypair generator failed", e);
            return;
        } finally {
            // restore the original locale
            setLocale(context, origLocal);
        }

        // The key is persisted in the keystore under KEY_NAME at this point, whether or not the
        // cache below is filled.
        SecretKey tempKey = keyGenerator.generateKey();

        KeyStore tempKeyStore = getInitedKeyStore();

        // sSecureKey is only set when the keystore also loads, so later getKey calls on that
        // keystore can succeed.
        if (tempKey != null && tempKeyStore != null) {
            sSecureKey = tempKey;
        }

    }

    /**
     * Device-protected storage keeps the flag readable before the user unlocks the device.
     */
    private static SharedPreferences getSp(Context mContext) {
        return mContext.createDeviceProtectedStorageContext().getSharedPreferences(KEY_GENERATE_SECRET_KEY_SP_NODE, Context.MODE_PRIVATE);
    }

    private static void setGenerateSecretKeySuccess(Context mContext, boolean value) {
        SharedPreferences mSp = getSp(mContext);
        // commit() writes synchronously, so the flag is on disk before safeGenerateOrInitKey
        // returns.
        mSp.edit().putBoolean(KEY_GENERATE_SECRET_KEY_SP_GENERATED, value).commit();
    }

    /**
     * True once any attempt has been recorded, successful or not; isGenerateSecretKeySuccess tells
     * the two apart.
     */
    public static boolean hasGeneratedSecretKey(Context mContext) {
        SharedPreferences mSp = getSp(mContext);
        return mSp.contains(KEY_GENERATE_SECRET_KEY_SP_GENERATED);
    }

    public static boolean isGenerateSecretKeySuccess(Context mContext) {
        SharedPreferences mSp = getSp(mContext);
        return mSp.getBoolean(KEY_GENERATE_SECRET_KEY_SP_GENERATED, false);
    }

    /**
     * Entry point for setting up the key. A recorded attempt only triggers a load; otherwise the
     * key is generated if the alias is missing, loaded, and the result stored as the success flag.
     * Because a false flag makes initExistingKey refuse to load, a failed first run is not retried
     * by later calls.
     */
    public static synchronized void safeGenerateOrInitKey(Context context) {
        if (sSecureKey != null) {
            return;
        }
        if (hasGeneratedSecretKey(context)) {
            initExistingKey(context);
            XLogger.loge(TAG, "already generate key");
        } else {
            XLogger.loge(TAG, "start safe generate key");
            boolean success = false;
            long startTime = SystemClock.elapsedRealtime();
            try {
                KeyStore tempKeyStore = getInitedKeyStore();
                // An alias left by an earlier install or a cleared preferences file is reused
                // instead of being overwritten.
                if (tempKeyStore != null && tempKeyStore.containsAlias(KEY_NAME)) {
                    XLogger.loge(TAG, "contains key already, init existing key");
                    initExistingKey(context);
                    // This return still runs the finally block, so the flag is written, but the
                    // timing log below is skipped.
                    return;
                } else {
                    generateKeyAboveM(context);
                    initExistingKey(context);
                }
            } catch (Exception e) {
                XLogger.loge(TAG, "generate key failed", e);
            } finally {
                // Success is judged only by whether a key ended up cached, covering both the
                // exception path and a generator that returned early.
                success = (sSecureKey != null);
                setGenerateSecretKeySuccess(context, success);
            }
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            XLogger.loge(TAG, "generate key cost " + elapsedTime + " ms");
        }

    }

    /**
     * Changes both the JVM default locale and the app resources' configuration, so other code
     * running at the same time sees the switch too.
     */
    private static void setLocale(Context ctx, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns the loaded AndroidKeyStore, caching it after the first successful load(null), which
     * the keystore needs before its entries can be used. On failure it returns null and leaves the
     * cache empty, so the next call tries again.
     */
    public synchronized static KeyStore getInitedKeyStore() {
        if (sKeyStore != null) {
            return sKeyStore;
        } else {
            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_PROVIDER);
            } catch (final KeyStoreException kse) {
                XLogger.loge(TAG, "get android keystore failed", kse);
                return null;
            }
            try {
                keyStore.load(null);
                sKeyStore = keyStore;
            } catch (CertificateException e) {
                XLogger.loge(TAG, "init android keystore failed", e);
                return null;
            } catch (IOException e) {
                XLogger.loge(TAG, "init android keystore failed", e);
                return null;
            } catch (NoSuchAlgorithmException e) {
                XLogger.loge(TAG, "init android keystore failed", e);
                return null;
            }
            return keyStore;
        }
    }

    /**
     * Removes the AES key entry from the keystore and turns a keystore error into an unchecked
     * exception. sSecureKey and the preferences flag are left as they are.
     */
    public synchronized static void deleteKey() {
        KeyStore tempKeyStore = getInitedKeyStore();
        try {
            if (tempKeyStore != null) {
                tempKeyStore.deleteEntry(KEY_NAME);
            } else {
                XLogger.loge(TAG, "get null android key store");
            }
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills sSecureKey from the keystore. It does nothing when a failed generation was recorded,
     * when a key is already cached, or when the alias does not exist. Keystore errors become
     * IllegalStateException; algorithm or recovery errors are only logged and leave the key null.
     */
    public synchronized static void initExistingKey(Context context) {
        if (hasGeneratedSecretKey(context) && !isGenerateSecretKeySuccess(context)) {
            XLogger.loge(TAG, "not gen success, do not get");
            return;
        }
        if (sSecureKey != null) {
            XLogger.loge(TAG, "key is not null, skip");
            return;
        }
        long startTime = SystemClock.elapsedRealtime();

        KeyStore tempKeyStore = getInitedKeyStore();

        if (tempKeyStore == null) {
            XLogger.loge(TAG, "initExistingKey#get null android key store");
            return;
        }

        try {
            if (!tempKeyStore.containsAlias(KEY_NAME)) {
                XLogger.loge(TAG, "initExistingKey#has not generate key yet");
                return;
            }
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }

        try {
            // Keystore keys take no password, hence null.
            sSecureKey = tempKeyStore.getKey(KEY_NAME, null);
            XLogger.loge(TAG, "get key null? " + (sSecureKey == null));
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge(TAG, "get key failed", e);
        } catch (UnrecoverableKeyException e) {
            XLogger.loge(TAG, "get key failed", e);
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        XLogger.loge(TAG, "initExistingKey#init existing key cost " + elapsedTime + " ms");

    }

    /**
     * Returns null for null or empty input; otherwise URL-safe Base64 without line breaks,
     * matching decodeBase64.
     */
    private static String encodeBase64(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }


    /**
     * 类型转换,String类型转PublickKey
     *
     * @param strPublicKey public key in string format.
     * @return public key
     */
    public static PublicKey StringToPubKey(String strPublicKey) {
        // Expects standard (not URL-safe) Base64 of an X.509 SubjectPublicKeyInfo with no line
        // breaks. Any failure is logged and returns null.
        PublicKey key = null;
        try {
            X509EncodedKeySpec spec_public = new X509EncodedKeySpec(Base64.decode(strPublicKey, Base64.NO_WRAP));
            KeyFactory factory = KeyFactory.getInstance(RSA_ENCRYPTION);
            key = factory.generatePublic(spec_public);
        } catch (Exception e) {
            XLogger.loge("Failed to convert public key", e);
        }
        return key;
    }

    /**
     * Returns the cached result if present, otherwise loads the key lazily. If there is no key or
     * any cipher step fails, the input comes back untagged, which decrypt then passes through
     * unchanged.
     */
    public static String encrypt(Context context, String plainData) {
        String encryptedValue = sEncryptedDada.get(plainData);
        if (encryptedValue != null) {
            return encryptedValue;
        }
        if (sSecureKey == null) {
            initExistingKey(context);
        }
        if (sSecureKey == null) {
            return plainData;
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(AES_ENCRYPTION + "/" + BLOCK_MODE + "/" + PADDING_NONE);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge(TAG, "get cipher failed", e);
            return plainData;
        } catch (NoSuchPaddingException e) {
            XLogger.loge(TAG, "get cipher failed", e);
            return plainData;
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, sSecureKey, new IvParameterSpec(AES_IV_BYTES));
        } catch (InvalidKeyException e) {
            XLogger.loge(TAG, "init cipher failed", e);
            return plainData;
        } catch (InvalidAlgorithmParameterException e) {
            XLogger.loge(TAG, "init cipher failed", e);
            return plainData;
        }

        byte[] encryptedData;
        // Uses the platform default charset; decrypt rebuilds the String with the same default.
        byte[] plainBytes = plainData.getBytes();
        try {
            //AES/CBC/NoPadding needs a multiple of 16 bytes, so trailing ZERO bytes are appended
            if (plainBytes.length % 16 != 0) {
                // Rounds the length up to the next multiple of 16: 20 bytes become (20/16+1)*16 =
                // 32, with bytes 20 to 31 left zero. A 32-byte input skips this branch.
                byte[] paddedPlainBytes = new byte[(plainBytes.length / 16 + 1) * 16];
                for (int i = 0; i < plainBytes.length; i++) {
                    paddedPlainBytes[i] = plainBytes[i];
                }
                plainBytes = paddedPlainBytes;
            }
            encryptedData = cipher.doFinal(plainBytes);
        } catch (BadPaddingException e) {
            XLogger.loge(TAG, "encrypt failed", e);
            return plainData;
        } catch (IllegalBlockSizeException e) {
            XLogger.loge(TAG, "encrypt failed", e);
            return plainData;
        }

        // Example output: a 20-byte input gives 32 cipher bytes, which become "ENCRYPTED@"
        // followed by 44 URL-safe Base64 characters.
        String result = ENCODED_PREFIX + encodeBase64(encryptedData);
        sEncryptedDada.put(plainData, result);
        return result;
    }


    /**
     * Text without the prefix is returned as is. When no key can be loaded it returns null, and
     * when a cipher step fails it returns the tagged input unchanged.
     */
    public static String decrypt(Context context, String encryptedData) {
        if (!encryptedData.startsWith(ENCODED_PREFIX)) {
            return encryptedData;
        }
        String decryptedValue = sDecryptedDada.get(encryptedData);
        if (decryptedValue != null) {
            return decryptedValue;
        }
        if (sSecureKey == null) {
            initExistingKey(context);
        }
        if (sSecureKey == null) {
            return null;
        }

        String content = encryptedData.substring(ENCRYPTION_PREFIX_LENGTH);


        Cipher cipher;
        try {
            cipher = Cipher.getInstance(AES_ENCRYPTION + "/" + BLOCK_MODE + "/" + PADDING_NONE);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge(TAG, "get cipher failed", e);
            return encryptedData;
        } catch (NoSuchPaddingException e) {
            XLogger.loge(TAG, "get cipher failed", e);
            return encryptedData;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, sSecureKey, new IvParameterSpec(AES_IV_BYTES));
        } catch (InvalidKeyException e) {
            XLogger.loge(TAG, "init cipher failed", e);
            return encryptedData;
        } catch (InvalidAlgorithmParameterException e) {
            XLogger.loge(TAG, "init cipher failed", e);
            return encryptedData;
        }

        // Starts empty, so if doFinal throws IllegalBlockSizeException the code below yields an
        // empty string, which is then cached.
        byte[] plainData = new byte[0];
        try {
            plainData = cipher.doFinal(decodeBase64(content));
        } catch (BadPaddingException e) {
            XLogger.loge(TAG, "decrypt failed", e);
            return encryptedData;
        } catch (IllegalBlockSizeException e) {
            XLogger.loge(TAG, "decrypt failed", e);
        }

        // Counts bytes up to the first zero, stripping the zero fill added by encrypt. Plain data
        // that itself contains a zero byte is cut at that point.
        int validByte = 0;
        for (byte b : plainData) {
            if (b != 0) {
                validByte++;
            } else {
                break;
            }
        }

        String result = new String(plainData, 0, validByte);
        sDecryptedDada.put(encryptedData, result);
        return result;
    }

    /**
     * Each call generates a new 1024-bit RSA pair in the keystore under RSA_KEY_NAME with PKCS#1
     * padding. It returns null if the generator cannot be obtained or initialised.
     */
    public static KeyPair getRSAKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA_ENCRYPTION, ANDROID_KEY_STORE_PROVIDER);
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(RSA_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setKeySize(1024)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false)
                    .build());
            return keyPairGenerator.generateKeyPair();
        } catch (InvalidAlgorithmParameterException e) {
            XLogger.loge("getKeyPair error", e);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge("getKeyPair error", e);
        } catch (NoSuchProviderException e) {
            XLogger.loge("getKeyPair error", e);
        }
        return null;

    }

    /**
     * Input is standard Base64 (not URL-safe) of concatenated 128-byte RSA blocks. Each block is
     * decrypted separately and the results joined. Any failure is logged and returns null.
     */
    public static byte[] decodeByPrivateKey(String data, PrivateKey key) {
        byte[] decrypted = null;
        try {

            Cipher cipher = Cipher.getInstance(PKCS1_TRANSFORM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);

            int inputLength = bytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 128 bytes is one cipher block for a 1024-bit key. For example, 256 input bytes are
            // decrypted as two blocks, at offsets 0 and 128.
            int blockSize = 128;
            while (inputLength - offSet > 0) {
                if (inputLength - offSet > blockSize) {
                    cache = cipher.doFinal(bytes, offSet, blockSize);
                } else {
                    cache = cipher.doFinal(bytes, offSet, inputLength - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count rather than advanced by the output
                // length, because decrypted blocks are shorter than 128 bytes.
                offSet = i * blockSize;
            }
            decrypted = out.toByteArray();
            out.close();

        } catch (InvalidKeyException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        } catch (IllegalBlockSizeException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        } catch (BadPaddingException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        } catch (NoSuchPaddingException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        } catch (NoSuchAlgorithmException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        } catch (IOException e) {
            XLogger.loge("decodeByPrivateKey:", e);
        }
        return decrypted;
    }


    /**
     * Encrypts in 117-byte chunks and concatenates the 128-byte outputs. For example, 250 bytes
     * split into 117, 117 and 16 and give 384 bytes. Empty input skips the loop and returns null.
     * Every crypto error is rethrown unchecked.
     */
    public static byte[] encryptWithPublicKey(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(PKCS1_TRANSFORM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            //largest PKCS#1 plain block for a 1024bit key size.
            final int keyLen = 117;
            byte[] encryptedData = null;
            for (int i = 0; i < data.length; i += keyLen) {
                // subarray clips the end to data.length, so the last chunk may be shorter. addAll
                // on a null first array returns a copy of the second.
                byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(data, i, i + keyLen));
                encryptedData = ArrayUtils.addAll(encryptedData, doFinal);
            }


            return encryptedData;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

}
