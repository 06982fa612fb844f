package crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF (RFC 5869) over an HMAC of the JCA: init extracts a pseudo-random key from the input key
 * material and the salt, derive expands it with the info to the wanted length.
 */
public final class HmacKeyDeriver {
    private final Mac mac;
    private final String algorithm;
    private byte[] prk;

    private HmacKeyDeriver(Mac mac, String algorithm) {
        this.mac = mac;
        this.algorithm = algorithm;
    }

    /** algorithm is a JCA Mac name such as "HmacSHA256". */
    public static HmacKeyDeriver getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new HmacKeyDeriver(Mac.getInstance(algorithm), algorithm);
    }

    /** Extract step; an empty or null salt counts as a block of zeros of the hash length. */
    public void init(byte[] inputKey, byte[] salt) {
        byte[] realSalt = salt == null || salt.length == 0 ? new byte[mac.getMacLength()] : salt;
        try {
            mac.init(new SecretKeySpec(realSalt, algorithm));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
        prk = mac.doFinal(inputKey);
    }

    /** Expand step: length bytes of output keying material for info. */
    public byte[] derive(byte[] info, int length) {
        if (prk == null) {
            throw new IllegalStateException("init not called");
        }
        int hashLength = mac.getMacLength();
        if (length < 0 || length > 255 * hashLength) {
            throw new IllegalArgumentException("bad output length " + length);
        }
        try {
            mac.init(new SecretKeySpec(prk, algorithm));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] block = new byte[0];
        for (int i = 1; out.size() < length; i++) {
            mac.update(block);
            if (info != null) {
                mac.update(info);
            }
            mac.update((byte) i);
            block = mac.doFinal();
            out.write(block, 0, Math.min(block.length, length - out.size()));
        }
        return out.toByteArray();
    }
}
