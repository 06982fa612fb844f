/*
 * Low-level helpers for the protocol: big-endian byte packing with 2-byte length prefixes, AES-GCM
 * encryption, ECDH key agreement on the secp256r1 curve, HMAC-SHA256 and MD5. The ECDH pair is the
 * main composite path. ecdhEncrypt decodes the receiver's point, makes a fresh ephemeral key pair,
 * derives a shared secret and uses it directly as the AES-GCM key. ecdhDecrypt rebuilds the same
 * secret from a PKCS#8 private key and the other side's point. All methods are static and share no
 * mutable state; the static block only makes sure the Bouncy Castle provider is registered.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.tuple.Pair;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;

/** Big-endian packing helpers + AES-GCM / ECDH / HMAC primitives shared by the protocol code paths. */
public class CryptoPrimitives {
    public static final int INT_SIZE = 4;
    /**
     * Size of the unsigned big-endian length field that lengthPrefix writes, and the reason
     * checkLength caps lengths at 65535.
     */
    public static final int LENGTH_FIELD_SIZE = 2;
    public static final int KEY_LENGTH = 32;
    /**
     * ecdhEncrypt and decodePublicKey spell the curve name as a literal, so changing this constant
     * alone does not change the curve they use.
     */
    public static final String CURVE_NAME = "secp256r1";
    public static final String HMAC_ALGORITHM = "HmacSHA256";
    public static final String ECDH_ALGORITHM = "ECDH";
    public static final String EC_ALGORITHM = "EC";
    public static final String AES_ALGORITHM = "AES";
    public static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    public static final String AES_CTR_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String MD5_ALGORITHM = "MD5";
    public static final List<Integer> VALID_KEY_SIZES = Arrays.asList(8, 16);

    static {
        // Registers Bouncy Castle once per JVM, so the getInstance calls that name the "BC"
        // provider do not throw NoSuchProviderException; the null check avoids adding it twice.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    /**
     * Writes the length as an unsigned 16-bit big-endian value followed by the raw bytes. For
     * example, 3 input bytes become 00 03 plus the 3 bytes, 5 bytes in total.
     */
    public static byte[] lengthPrefix(byte[] data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        int len = data.length;
        // This check must run before writeShort, which would otherwise silently keep only the low
        // 16 bits of a longer length.
        checkLength(len);
        dos.writeShort(len);
        dos.write(data);
        return buffer.toByteArray();
    }

    /**
     * Reads the first 8 bytes as a big-endian long and ignores any extra bytes; an input shorter
     * than 8 bytes throws BufferUnderflowException.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        return byteBuffer.getLong();
    }

    /**
     * Returns the GCM ciphertext with its tag on the left, and the ephemeral public key on the
     * right as a 33-byte compressed point. The receiver needs that key to rebuild the secret. The
     * aad argument is passed to the cipher as its IV, not as additional authenticated data.
     */
    public static Pair<byte[], byte[]> ecdhEncrypt(byte[] plaintext, byte[] receiverPubKey, byte[] aad) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchProviderException, InvalidKeySpecException, InvalidAlgorithmParameterException {
        PublicKey receiverPublicKey = decodePublicKey(receiverPubKey);
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC", "BC");
        ECGenParameterSpec spec = new ECGenParameterSpec("secp256r1");
        keyGen.initialize(spec);
        // A new key pair is made on every call, so encrypting the same plaintext twice yields
        // different keys and ciphertexts.
        KeyPair senderKeyPair = keyGen.genKeyPair();
        return Pair.of(
                aesGcmCrypt(Cipher.ENCRYPT_MODE, plaintext,
                        ecdhSharedSecret(senderKeyPair.getPrivate(), receiverPublicKey),
                        new IvParameterSpec(aad)),
                (
                        (org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey)
                                senderKeyPair.getPublic())
                        .getQ()
                        .getEncoded(true));
    }

    public static byte[] ecdhDecrypt(byte[] encrypted, byte[] senderPrivKey,
                                     byte[] senderPubKey, byte[] aad) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchProviderException, InvalidKeySpecException, InvalidAlgorithmParameterException {
        // The private key must be PKCS#8-encoded, unlike the public key, which is a raw SEC1 point
        // handled by decodePublicKey.
        KeyFactory kf = KeyFactory.getInstance(EC_ALGORITHM, "BC");
        PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(senderPrivKey));
        PublicKey sender = decodePublicKey(senderPubKey);
        // Decryption works only when the same IV bytes used for encryption are passed as aad; a
        // wrong key, IV or ciphertext fails the GCM tag check with a BadPaddingException subclass.
        return aesGcmCrypt(
                Cipher.DECRYPT_MODE, encrypted,
                ecdhSharedSecret(priv, sender), new IvParameterSpec(aad));
    }

    /** 8-byte nonce, one component id byte and 3 zero bytes, used as the GCM IV. */
    public static byte[] packHeader(long nonceTs, byte targetComponentId) {
        // The result is always 12 bytes: 8 for the nonce, 1 for the component id and 3 zeros. None
        // of the parts is empty, so concat always allocates a new array here.
        return concat3(longToBytes(nonceTs), new byte[]{targetComponentId}, new byte[3]);
    }

    /**
     * The layout is an 8-byte big-endian sequence, then the two strings as raw bytes in the
     * platform default charset, then the key bytes. No length prefixes are written, so a reader
     * must already know where each field ends.
     */
    public static byte[] packFields(long offlineFindSeq, String sessionKeySeq, String targetFid, byte[] encryptedSharedKey) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        dos.writeLong(offlineFindSeq);
        byte[] sessionKeySeqBytes = sessionKeySeq.getBytes();
        dos.write(sessionKeySeqBytes);
        byte[] feUserFidBytes = targetFid.getBytes();
        dos.write(feUserFidBytes);
        dos.write(encryptedSharedKey);
        return buffer.toByteArray();
    }

    public static PublicKey decodePublicKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        ECNamedCurveParameterSpec curve = ECNamedCurveTable.getParameterSpec("secp256r1");
        // Accepts a SEC1-encoded point, either compressed (33 bytes) or uncompressed (65 bytes);
        // bytes that are not a point on the curve make decodePoint throw.
        ECPoint point = curve.getCurve().decodePoint(key);
        ECPublicKeySpec spec = new ECPublicKeySpec(point, curve);
        KeyFactory keyFactory = KeyFactory.getInstance(EC_ALGORITHM, "BC");
        return keyFactory.generatePublic(spec);
    }

    public static byte[] intToBytes(int x) {
        // Always 4 bytes, big-endian; 1 becomes 00 00 00 01.
        return ByteBuffer.allocate(Integer.BYTES).putInt(x).array();
    }

    /**
     * With GCM, the encrypt output is the ciphertext followed by the authentication tag, so it is
     * longer than the input. Decrypt checks that tag and strips it. The key must be 16, 24 or 32
     * bytes.
     */
    public static byte[] aesGcmCrypt(int mode, byte[] data, byte[] key, IvParameterSpec iv) throws IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        // A null IV makes the cipher initialize without explicit parameters; every caller shown
        // here passes a non-null IV.
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(key, AES_ALGORITHM));
        } else {
            cipher.init(mode, new SecretKeySpec(key, AES_ALGORITHM), iv);
        }
        return cipher.doFinal(data);
    }

    /**
     * 将 long 转 byte[]
     */
    public static byte[] longToBytes(long x) {
        // Always 8 bytes, big-endian; 1 becomes seven zero bytes followed by 01.
        return ByteBuffer.allocate(Long.BYTES).putLong(x).array();
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns a 16-byte digest.
     */
    public static byte[] md5Of(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
        messageDigest.update(str.getBytes("UTF8"));
        return messageDigest.digest();
    }

    /**
     * When either side is null or empty, the other array itself is returned, not a copy, so later
     * changes to the result also change that input. When both are null, the result is null.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null || a.length == 0) return b;
        if (b == null || b.length == 0) return a;
        byte[] res = new byte[a.length + b.length];
        System.arraycopy(a, 0, res, 0, a.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    public static byte[] concat3(byte[] a, byte[] b, byte[] c) {
        return concat(concat(a, b), c);
    }

    /**
     * Returns a 32-byte tag; the key may be any length.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(new SecretKeySpec(key, HMAC_ALGORITHM));
        return mac.doFinal(data);
    }

    /**
     * The ECDH secret for P-256 is 32 bytes, which is why the ECDH methods can use it directly as
     * an AES-256 key.
     */
    public static byte[] ecdhSharedSecret(PrivateKey priv, PublicKey pub) throws NoSuchAlgorithmException, InvalidKeyException {
        KeyAgreement ka = KeyAgreement.getInstance(ECDH_ALGORITHM);
        ka.init(priv);
        ka.doPhase(pub, true);
        return ka.generateSecret();
    }

    /**
     * The message is used as-is; no placeholders in it are filled in.
     */
    public static void checkArgument(boolean expression,
                                     String errorMessageTemplate) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessageTemplate);
        }
    }

    public static void checkLength(int length) {
        // The bounds match the range of the unsigned 16-bit field written by lengthPrefix.
        if (length < 0 || length > 0xFFFF) {
            throw new IllegalArgumentException("Length must be between 0 and 65535");
        }
    }
}
