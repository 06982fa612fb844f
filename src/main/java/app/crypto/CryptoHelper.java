/*
 * Collects the crypto steps used around requests and responses: random key and nonce generation,
 * AES-GCM wrapping and decryption, decryption under one of three role keys, and ECDH-based
 * encryption to or from a peer. Every method hands the cipher work to CryptoPrimitives and keeps
 * no state, so calls can come in any order.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import encoding.Base64Util;
import com.xiaomi.accountsdk.request.CipherException;
import response.ResponseSpecResult;
import org.apache.commons.lang3.tuple.Pair;
import wearable.protocol.LocalData;

/** Stateless helpers around AES-GCM, ECDH-wrapped AES, and random nonces. */
public class CryptoHelper {
    /**
     * Length in bytes of the nonce returned by randomShortNonce.
     */
    public static final int SHORT_NONCE_LENGTH = 8;
    /**
     * Used by randomKey as the key length, so generated keys are 16 bytes, an AES-128 key size.
     */
    public static final int IV_LENGTH = 16;

    /** AES-GCM wrap a freshly generated random key under another key. */
    public static byte[] wrapRandomKey(byte[] wrappingKey, byte[] aad) throws InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
        // The random key is the plaintext and wrappingKey is the AES key. The aad argument becomes
        // the GCM IV, not additional authenticated data. Only the ciphertext is returned: 16 key
        // bytes plus a 16-byte tag. The key can be recovered only by decrypting with wrappingKey.
        byte[] randomKey = randomKey();
        return CryptoPrimitives.aesGcmCrypt(
                Cipher.ENCRYPT_MODE, randomKey, wrappingKey, new IvParameterSpec(aad));
    }

    /** Encrypt {@code plaintext} for a peer whose encoded public key is given. Returns (ciphertext, compressed ephemeral public key). */
    public static Pair<byte[], byte[]> encryptForPeer(byte[] plaintext, byte[] peerPublicKey, byte[] aad) throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeySpecException, InvalidKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The second element is the 33-byte compressed ephemeral point the receiver passes to
        // decryptWithEcdh.
        return CryptoPrimitives.ecdhEncrypt(plaintext, peerPublicKey, aad);
    }

    public static byte[] randomShortNonce() {
        byte[] out = new byte[SHORT_NONCE_LENGTH];
        new SecureRandom().nextBytes(out);
        return out;
    }

    public static byte[] randomKey() {
        byte[] out = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(out);
        return out;
    }

    /**
     * Base64-decodes its input and AES-GCM-decrypts it with the role key chosen by localData,
     * returning the plaintext. A tag mismatch surfaces as a BadPaddingException subclass.
     */
    public static byte[] encryptWithRoleKey(String base64Ciphertext, ResponseSpecResult responseSpecResult, LocalData localData) throws CipherException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
        // The 12-byte IV comes from the response's nonce and component id, so it must match the
        // values the sender encrypted with.
        byte[] aad = CryptoPrimitives.packHeader(responseSpecResult.getNonceTs(), responseSpecResult.getTargetComponentId());
        byte[] roleKey;
        // Any role key type other than the three listed throws. A null type throws
        // NullPointerException from the switch itself.
        switch (localData.getRoleKeyType()) {
            case PRIMARY_KEY:
                roleKey = localData.getPrimaryKey();
                break;
            case SECONDARY_KEY:
                roleKey = localData.getSecondaryKey();
                break;
            case THIRD_KEY:
                roleKey = localData.getThirdKey();
                break;
            default:
                throw new IllegalArgumentException("role key type is not correct");
        }
        return decryptAesGcm(Base64Util.decode(base64Ciphertext), roleKey, aad);
    }

    /**
     * The iv bytes become the GCM IV directly. The key must be a valid AES length such as 16 or 32
     * bytes.
     */
    public static byte[] decryptAesGcm(byte[] ciphertext, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
        return CryptoPrimitives.aesGcmCrypt(
                Cipher.DECRYPT_MODE, ciphertext, key, new IvParameterSpec(iv));
    }

    /** Decrypt {@code encrypted} received from a peer with encoded public key {@code fromPublicKey}. */
    public static byte[] decryptWithEcdh(byte[] encrypted, byte[] localPrivateKey, byte[] fromPublicKey, byte[] aad) throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeySpecException, InvalidKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // localPrivateKey must be PKCS#8-encoded and fromPublicKey an encoded secp256r1 point,
        // such as the compressed key from encryptForPeer.
        return CryptoPrimitives.ecdhDecrypt(encrypted, localPrivateKey, fromPublicKey, aad);
    }
}
