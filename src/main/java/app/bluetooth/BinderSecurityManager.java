/*
 * Keeps encrypted sessions for peers named by package name. createSession parses the peer's
 * X.509-encoded EC public key, makes a local EC key pair and stores a Session2 under a random id
 * in that peer's map, which holds at most ten sessions and evicts the oldest first.
 * getSessionSecretKey later finds a session by peer name and id, and the session lazily runs ECDH
 * and then HKDF-SHA256 to get a 256-bit AES key. encryptData and decryptData use that key with
 * AES-GCM. Session lookups and changes for one peer share one lock object, and crypto failures are
 * wrapped into SessionException with a numeric code.
 */
package app.bluetooth;

import android.util.Base64;

import com.xiaomi.finddevice.v2.data.HKDF;

import androidx.annotation.NonNull;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.proxy.Logger;

public class BinderSecurityManager {

    public static final String TAG = "BinderSecurityManager";

    public static final String EC_ALGORITHM = "EC";

    public static final String ECDH_ALGORITHM = "ECDH";

    public static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";

    public static final int AES_KEY_SIZE_BITS = 256;

    public static final int GCM_TAG_LENGTH_BITS = 128;

    public static final int GCM_IV_LENGTH = 12;

    /**
     * When a peer already holds this many sessions, createSession evicts the oldest before adding,
     * so a peer never has more than 10.
     */
    public static final int MAX_SESSIONS_PER_PEER = 10;

    /**
     * Maps a peer package name to that peer's sessions, keyed by session id; the inner maps keep
     * insertion order (see newSessionMap), which lets createSession treat the first key as the
     * oldest.
     */
    public final Map<String, Map<Long, Session2>> sessionsByPeer;
    public final Map<String, Object> peerLocks;

    public BinderSecurityManager() {
        this.sessionsByPeer = new ConcurrentHashMap();
        this.peerLocks = new ConcurrentHashMap<>();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, on the first getInstance
     * call, and JVM class initialization makes that happen once.
     */
    public static class InstanceHolder {
        public static final BinderSecurityManager INSTANCE = new BinderSecurityManager();

        public static BinderSecurityManager getInstance() {
            return INSTANCE;
        }
    }

    public static BinderSecurityManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The code is kept next to the message; this class uses 201 and 207 for lookup misses, and
     * 202, 203, 204, 206, 208 and 209 for key pair, agreement, derivation, key parsing, encryption
     * and decryption failures.
     */
    public static class SessionException extends Exception {
        public final int errorCode;
        public final String errorMessage;

        public SessionException(int code, String message) {
            this.errorCode = code;
            this.errorMessage = message;
        }
    }

    /**
     * Result of encryptData: the GCM output (ciphertext followed by the 16-byte tag) and the
     * 12-byte IV that must be passed back to decryptData with it.
     */
    public static class EncryptedData {
        public byte[] encryptedData;
        public byte[] iv;

        public EncryptedData(byte[] data, byte[] iv) {
            this.encryptedData = data;
            this.iv = iv;
        }
    }

    public Session2 createSession(String peerPackageName, byte[] peerPublicKeyBytes) throws SessionException {
        // The peer's map is created on first use and kept even if parsing the key below fails, so
        // getSessionSecretKey then reports 201 rather than 207 for that peer.
        Map sessions = this.sessionsByPeer.computeIfAbsent(peerPackageName, BinderSecurityManager::newSessionMap);
        Object peerLock = this.peerLocks.computeIfAbsent(peerPackageName, BinderSecurityManager::newPeerLock);
        // Holding the peer lock makes the size check, eviction, id choice and insert a single step
        // relative to other createSession and getSessionSecretKey calls for the same peer.
        synchronized(peerLock) {
            PublicKey peerPublicKey = this.publicKeyFromBytes(peerPublicKeyBytes);
            // 检查会话数量是否超过限制
            if (sessions.size() >= MAX_SESSIONS_PER_PEER) {
                // 移除最旧的会话（按插入顺序）
                Long oldestSessionId = (Long) sessions.keySet().iterator().next();
                // Example: with ten ids inserted in order A to J, a new request removes A and the
                // put brings the count back to 10; a later lookup of A fails with 201.
                sessions.remove(oldestSessionId);
                Logger.debug(TAG, "Removed oldest session for " + peerPackageName + ": " + oldestSessionId + " to make room for new session");
            }

            long sessionId;
            // Draws random 64-bit ids until one is not already used by this peer; ids are unique
            // only within one peer's map and may be negative or zero.
            do {
                sessionId = (new SecureRandom()).nextLong();
                Logger.debug(TAG, "generate sessionId = " + sessionId);
            } while(sessions.containsKey(sessionId));

            // Each session gets a fresh local key pair, so two sessions with the same peer key
            // still get different ECDH secrets.
            KeyPair keyPair = this.generateKeyPair();
            // A malformed peer key throws SessionException 206 before any eviction, so in that case
            // nothing has been added or removed.
            Session2 session = new Session2(peerPackageName, sessionId, peerPublicKey, keyPair);
            // No key is derived yet; Session2 computes it on its first getSecretKey call.
            sessions.put(sessionId, session);
            
            // 日志显示当前会话数量
            Logger.debug(TAG, "Created session " + session + ", current session count: " + sessions.size());
            
            return session;
        }
    }

    /**
     * GCM checks the tag in doFinal, so a wrong key, wrong IV or altered bytes raise a
     * tag-mismatch BadPaddingException and code 209 instead of returning wrong plaintext.
     */
    public byte[] decryptData(byte[] encryptedData, byte[] iv, SecretKey secretKey) throws SessionException {
        Logger.debug(TAG, "decryptData - iv : " + android.util.Base64.encodeToString(iv, android.util.Base64.NO_WRAP));

        try {
            Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
            return cipher.doFinal(encryptedData);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            Logger.error(TAG, "decryptData failed: " + e);
            throw new SessionException(209, "decryptData failed: " + e);
        }
    }

    /**
     * HKDF with HMAC-SHA256: extract mixes the salt and the ECDH secret into a pseudorandom key,
     * and expand stretches it to 256 / 8 = 32 bytes, used as an AES-256 key; any exception becomes
     * code 204.
     */
    public final SecretKey deriveAesKey(byte[] sharedSecret, byte[] salt) throws SessionException {
        try {
            HKDF instance = HKDF.fromHmacSha256();
            
            byte[] prk = instance.extract(salt, sharedSecret);
            
            byte[] okm = instance.expand(prk, AES_KEY_SIZE_BITS / 8);
            return new SecretKeySpec(okm, "AES");
        } catch (Exception e) {
            Logger.error(TAG, "deriveAESKey failed: " + e);
            throw new SessionException(204, "deriveAESKey failed: " + e);
        }
    }

    /**
     * Each call draws a new IV, so the same plaintext and key give different output; with a
     * 128-bit tag the output is 16 bytes longer than the input, e.g. 100 bytes in gives 116 out.
     */
    public EncryptedData encryptData(byte[] data, SecretKey secretKey) throws SessionException {
        try {
            Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
            byte[] iv = generateIv();
            Logger.debug(TAG, "encryptData - iv : " + android.util.Base64.encodeToString(iv, android.util.Base64.NO_WRAP));
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);
            byte[] encryptedData = cipher.doFinal(data);
            return new EncryptedData(encryptedData, iv);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            Logger.error(TAG, "encryptData failed: " + e);
            throw new SessionException(208, "encryptData failed: " + e);
        }
    }

    /**
     * Returns 12 random bytes from a new SecureRandom, the GCM_IV_LENGTH size that encryptData
     * pairs with each ciphertext.
     */
    public final byte[] generateIv() {
        byte[] iv = new byte[GCM_IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public final KeyPair generateKeyPair() throws SessionException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(EC_ALGORITHM);
            // Here 256 is the EC key size, which requests a 256-bit curve; it is the same number
            // as the AES key size, so the constant is shared.
            keyPairGenerator.initialize(AES_KEY_SIZE_BITS);
            return keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "generateKeyPair failed: " + e);
            throw new SessionException(202, "generateKeyPair failed: " + e);
        }
    }

    /**
     * ECDH in one phase: our private key plus the peer's public key; the peer gets the same secret
     * from its private key and our public key, so both sides can derive the same AES key.
     */
    public final byte[] generateSharedSecret(PrivateKey privateKey, PublicKey peerPublicKey) throws SessionException {
        try {
            KeyAgreement instance = KeyAgreement.getInstance(ECDH_ALGORITHM);
            instance.init(privateKey);
            instance.doPhase(peerPublicKey, true);
            return instance.generateSecret();
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            Logger.error(TAG, "generateSharedSecret failed: " + e);
            throw new SessionException(203, "generateSharedSecret failed: " + e);
        }
    }

    /**
     * Expects the X.509 SubjectPublicKeyInfo bytes that PublicKey.getEncoded returns for EC keys;
     * other formats or non-EC keys fail with code 206.
     */
    public final PublicKey publicKeyFromBytes(byte[] publicKeyBytes) throws SessionException {
        try {
            KeyFactory instance = KeyFactory.getInstance(EC_ALGORITHM);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            return instance.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Logger.error(TAG, "getPublicKeyFromBytes failed: " + e);
            throw new SessionException(206, "getPublicKeyFromBytes failed: " + e);
        }
    }

    /**
     * Uses the same per-peer lock as createSession; 207 means createSession was never called for
     * this peer, and 201 means the id is unknown or was evicted. The returned key can be null when
     * Session2 cannot derive it.
     */
    public SecretKey getSessionSecretKey(String peerPackageName, long sessionId) throws SessionException {
        Logger.debug(TAG, "getSecretKeyFromSessionInfo peerPackageName = " + peerPackageName + ", sessionId = " + sessionId);
        Object peerLock = this.peerLocks.computeIfAbsent(peerPackageName, BinderSecurityManager::newSecretLock);
        synchronized(peerLock) {
            Map sessions = (Map)this.sessionsByPeer.get(peerPackageName);
            if (sessions == null) {
                Logger.error(TAG, "getSecretKeyFromSessionInfo failed: SessionMap not found for " + peerPackageName);
                throw new SessionException(207, "Session not found for " + peerPackageName);
            } else {
                Session2 session = (Session2)sessions.get(sessionId);
                if (session == null) {
                    Logger.error(TAG, "getSecretKeyFromSessionInfo failed: Session not found for " + peerPackageName + ": " + sessionId);
                    throw new SessionException(201, "Session not found for " + peerPackageName + ": " + sessionId);
                } else {
                    return session.getSecretKey();
                }
            }
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which createSession's eviction relies on; the
     * synchronized wrapper covers single calls, while compound steps also take the peer lock.
     */
    public static Map newSessionMap(String peerPackageName) {
        return Collections.synchronizedMap(new LinkedHashMap<>());
    }

    public static Object newPeerLock(String peerPackageName) {
        return new Object();
    }

    /**
     * computeIfAbsent runs a factory only when no lock exists yet, so whichever of newPeerLock and
     * newSecretLock runs first supplies the one lock that both methods use for that peer.
     */
    public static Object newSecretLock(String packageName) {
        return new Object();
    }

    /**
     * Inner, non-static class, so it can call the enclosing manager's generateSharedSecret and
     * deriveAesKey; it holds the peer key, our key pair and, once derived, the AES key.
     */
    public class Session2 {
        public final String peerPackageName;
        public final long sessionId;
        public final PublicKey peerPublicKey;
        public final KeyPair selfKeyPair;
        public volatile SecretKey secretKey;

        public Session2(String peerPackageName, long sessionId, PublicKey peerPublicKey, KeyPair selfKeyPair) {
            this.peerPackageName = peerPackageName;
            this.sessionId = sessionId;
            this.peerPublicKey = peerPublicKey;
            this.selfKeyPair = selfKeyPair;
            this.secretKey = null;
        }

        /**
         * Derives the key once and caches it; synchronized so concurrent callers do not both
         * derive, with the volatile field publishing the result. The null returns cache nothing,
         * so a later call tries again, and exceptions from agreement or derivation propagate.
         */
        public synchronized SecretKey getSecretKey() throws SessionException {
            if (this.secretKey == null) {
                if (this.selfKeyPair.getPrivate() == null || this.peerPublicKey == null) {
                    return null;
                }
                byte[] sharedSecret = BinderSecurityManager.this.generateSharedSecret(this.selfKeyPair.getPrivate(), this.peerPublicKey);
                if (sharedSecret == null) {
                    Logger.error(TAG, "getSharedSecret - generateSharedSecret failed");
                    return null;
                }
                
                // 使用 peerPackageName 与 sessionId 拼接作为密钥推导的盐值
                byte[] salt = (peerPackageName + sessionId).getBytes();
                // The salt is the peer name followed by the decimal id, e.g. "com.example.app"
                // with id -42 gives "com.example.app-42", encoded in the platform default charset;
                // the peer must build the same bytes to reach the same key.
                this.secretKey = BinderSecurityManager.this.deriveAesKey(sharedSecret, salt);
            }
            return this.secretKey;
        }

        @Override
        @NonNull
        public String toString() {
            // Prints only the public keys as Base64; createSession logs this string.
            String peerKeyStr = Base64.encodeToString(this.peerPublicKey.getEncoded(), Base64.NO_WRAP);
            String selfPublicKeyStr = Base64.encodeToString(this.selfKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            return "SessionInfo{peerPackageName='" + this.peerPackageName + '\'' + ", sessionId=" + this.sessionId + ", peerPublicKey=" + peerKeyStr + ", selfPublicKey=" + selfPublicKeyStr + '}';
        }
    }
}
