/*
 * Keeps one RSA key pair that every open session id shares, hands out its public key, and decrypts
 * Base64 payloads with its private key. getOrCreateKeyPair registers a session and creates the
 * pair on first need. decrypt works only for a registered session while the pair exists.
 * removeSession drops an id and, once none remain, discards the pair and its keystore entry. The
 * key pair and the session set change together under one lock, so creation, key lookup and
 * teardown never interleave. encryptWithPublicKey uses none of this state and accepts any public
 * key.
 */
package com.xiaomi.finddevice.v2.fcsn;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.xiaomi.finddevice.common.util.SecureDataManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

import app.proxy.Logger;

/**
 * 会话 RSA 密钥对管理：
 * - 公钥加密，私钥解密
 * - 长报文分段处理
 */
public class SecureSessionManager {
    private static final String TAG = "SecureSessionManager";

    private static final String KEY_ALIAS = "SecureSession";
    // 使用系统Keystore密钥，RSA PKCS#1 Padding模式，无 OAEP 模式
    private static final String ENCRYPT_ALGORITHM_USAGE = "RSA/ECB/PKCS1Padding";
    private static final int RSA_KEY_SIZE = 1024;
    /**
     * A 1024-bit modulus is 128 bytes and PKCS#1 v1.5 padding takes 11 of them, so each plaintext
     * chunk holds at most 117 bytes.
     */
    private static final int MAX_ENCRYPT_BLOCK = RSA_KEY_SIZE / 8 - 11;
    /**
     * Every ciphertext block is exactly the modulus size, 128 bytes, so decryption slices its
     * input in 128-byte steps.
     */
    private static final int MAX_DECRYPT_BLOCK = RSA_KEY_SIZE / 8;

    /**
     * Ids of sessions still using the key; the pair is kept only while this set is non-empty.
     */
    private final Set<Long> sessionSet = Collections.synchronizedSet(new HashSet<>());
    private final Object lock = new Object();
    /**
     * Null until the first getOrCreateKeyPair and reset to null when the last session is removed;
     * it is only written under lock.
     */
    private volatile KeyPair keyPair;

    public static SecureSessionManager getInstance() {
        return Holder.getSharedInstance();
    }

    /**
     * Class initialization of Holder creates the single instance the first time getInstance
     * reaches it.
     */
    public static class Holder {
        private static final SecureSessionManager INSTANCE = new SecureSessionManager(null);

        private Holder() {
        }

        public static SecureSessionManager getSharedInstance() {
            return INSTANCE;
        }
    }

    public SecureSessionManager(ConstructorMarker marker) {
        this();
    }

    private SecureSessionManager() {
    }

    /**
     * Builds the pair for KEY_ALIAS from a spec limited to encrypt/decrypt with PKCS#1 padding;
     * any failure is logged and returns null instead of throwing, so callers must check for null.
     */
    private KeyPair generateRSAKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator =
                    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setKeySize(RSA_KEY_SIZE)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false)
                    .build());
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            Logger.error(TAG, "generateRSAKeyPair error", e);
            return null;
        }
    }

    /**
     * Deletes the alias from the keystore that SecureDataManager supplies; a null keystore or a
     * KeyStoreException is only logged.
     */
    private void deleteKeyEntry() {
        try {
            KeyStore inited = SecureDataManager.getInitedKeyStore();
            if (inited != null) {
                inited.deleteEntry(KEY_ALIAS);
            } else {
                Logger.error(TAG, "Failed to get inited KeyStore for deleting key entry");
            }
        } catch (KeyStoreException e) {
            Logger.error(TAG, "deleteKeyEntry error for alias: " + KEY_ALIAS, e);
        }
    }

    /**
     * Encrypts each chunk of up to 117 bytes with its own doFinal and joins the results; e.g. 300
     * bytes become chunks of 117, 117 and 66, giving three 128-byte blocks (384 bytes). Empty data
     * yields an empty array, and any error is logged and rethrown unchecked.
     */
    public byte[] encryptWithPublicKey(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM_USAGE);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            while (offset < data.length) {
                int length = Math.min(MAX_ENCRYPT_BLOCK, data.length - offset);
                byte[] cache = cipher.doFinal(data, offset, length);
                out.write(cache);
                // Stepping a full block past the end is harmless because the loop test stops once
                // offset reaches or exceeds data.length.
                offset += MAX_ENCRYPT_BLOCK;
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error(TAG, "encryptWithPublicKey error", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null, never throwing, for an unregistered session, a missing key, malformed Base64
     * or any cipher failure.
     */
    public String decrypt(long sessionId, String encryptedDataBase64) {
        final PrivateKey privateKey;
        // The private key is copied under the lock so a concurrent removeSession cannot clear
        // keyPair between the check and the read; the decryption itself then runs outside the
        // lock.
        synchronized (lock) {
            if (!sessionSet.contains(sessionId) || keyPair == null) {
                Logger.info(TAG, "Cannot decrypt: sessionId " + sessionId + " not found or KeyPair is null");
                return null;
            }
            privateKey = keyPair.getPrivate();
        }
        if (privateKey == null) {
            Logger.error(TAG, "decrypt failed: privateKey is null");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM_USAGE);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] encryptedBytes = Base64.decode(encryptedDataBase64, Base64.NO_WRAP);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            // E.g. 256 input bytes give two 128-byte doFinal calls whose plaintexts are joined and
            // then read as UTF-8; a length that is not a multiple of 128 makes the last call fail
            // and the method return null.
            while (offset < encryptedBytes.length) {
                int length = Math.min(MAX_DECRYPT_BLOCK, encryptedBytes.length - offset);
                byte[] cache = cipher.doFinal(encryptedBytes, offset, length);
                out.write(cache);
                offset += MAX_DECRYPT_BLOCK;
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(TAG, "decrypt error for sessionId: " + sessionId, e);
        }
        return null;
    }

    /**
     * The session is registered even when generation fails; the method then returns null and
     * keyPair stays null, so the next call tries generation again.
     */
    public PublicKey getOrCreateKeyPair(long sessionId) {
        synchronized (lock) {
            sessionSet.add(sessionId);
            if (keyPair == null) {
                keyPair = generateRSAKeyPair();
                if(keyPair != null)
                    Logger.info(TAG, "Generated new RSA KeyPair");
                else
                    Logger.error(TAG, "Failed to generate RSA KeyPair");
                return keyPair != null ? keyPair.getPublic() : null;
            }
            return keyPair.getPublic();
        }
    }

    /**
     * Removing an unknown id changes nothing. When the set empties, the next getOrCreateKeyPair
     * makes a new pair, so public keys handed out earlier no longer match the private key.
     */
    public void removeSession(long sessionId) {
        synchronized (lock) {
            sessionSet.remove(sessionId);
            if (sessionSet.isEmpty()) {
                keyPair = null;
                deleteKeyEntry();
            }
        }
    }
}
