package crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Elliptic-curve key exchange on P-256 for the BLE login: a fresh key pair, its public point as
 * raw X and Y, the ECDH shared secret, AES encryption of the payload with the derived key, and the
 * check of the device's ECDSA signature.
 */
public final class EcdsaCrypto {
    private static final String CURVE = "secp256r1";
    private static final int COORDINATE_SIZE = 32;

    private EcdsaCrypto() {
    }

    /** A new P-256 key pair; null when the platform has no EC support. */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(CURVE));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The public point as X then Y, each 32 bytes big-endian (no 0x04 prefix). */
    public static byte[] encodePublic(PublicKey publicKey) {
        ECPublicKey key = (ECPublicKey) publicKey;
        byte[] out = new byte[COORDINATE_SIZE * 2];
        copyUnsigned(key.getW().getAffineX(), out, 0);
        copyUnsigned(key.getW().getAffineY(), out, COORDINATE_SIZE);
        return out;
    }

    /** The ECDH shared secret of the two keys, as a secret key; null when the agreement fails. */
    public static Key deriveSharedSecret(PublicKey peerKey, PrivateKey ownKey) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ownKey);
            agreement.doPhase(peerKey, true);
            return new SecretKeySpec(agreement.generateSecret(), "ECDH");
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** AES (GCM, 128-bit tag) encryption of data with key and the nonce iv; the tag is appended. */
    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(data);
    }

    /** A signature sent as raw r then s (two equal halves, unsigned big-endian) in DER form. */
    public static byte[] convertSignature(byte[] raw) {
        int half = raw.length / 2;
        byte[] r = derInteger(Arrays.copyOfRange(raw, 0, half));
        byte[] s = derInteger(Arrays.copyOfRange(raw, half, raw.length));
        byte[] out = new byte[2 + r.length + s.length];
        out[0] = 0x30;
        out[1] = (byte) (r.length + s.length);
        System.arraycopy(r, 0, out, 2, r.length);
        System.arraycopy(s, 0, out, 2 + r.length, s.length);
        return out;
    }

    /** Whether signature (DER) is a valid SHA-256 ECDSA signature of data by publicKey. */
    public static boolean isSignatureValid(byte[] data, byte[] signature, PublicKey publicKey) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /**
     * The user token of a shared-key login, derived from the user key and the cloud token. How it
     * is derived is not known here, so it is refused.
     */
    public static byte[] generateUserToken(byte[] userKey, byte[] cloudToken) throws GeneralSecurityException {
        throw new GeneralSecurityException("user token derivation not available");
    }

    private static byte[] derInteger(byte[] unsigned) {
        byte[] value = new BigInteger(1, unsigned).toByteArray();
        byte[] out = new byte[2 + value.length];
        out[0] = 0x02;
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    private static void copyUnsigned(BigInteger value, byte[] out, int offset) {
        byte[] bytes = value.toByteArray();
        int start = Math.max(0, bytes.length - COORDINATE_SIZE);
        int length = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + COORDINATE_SIZE - length, length);
    }
}
