/*
 * Converts keys and signatures between hex strings, Java key objects and DER encoding. Hex
 * decoding feeds the key parsers, which build PKCS#8 private keys or X.509 public keys. On bad
 * hex, an unknown algorithm or invalid key bytes, the parsers return null rather than throwing.
 * isDerSequence and rawSignatureToDer let callers detect a signature given as r followed by s and
 * wrap it as a DER SEQUENCE of two INTEGERs.
 */
package app.device.common;

import app.proxy.Logger;
import app.proxy.StreamUtils;
import com.xiaomi.finddevice.common.advancedcrypto.ACHex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class SignatureVerifier {
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes can not be null. ");
        }
        return ACHex.bin2hex(bytes);
    }

    /**
     * Returns null, after logging a warning, when the hex parser rejects the input; both key
     * parsers rely on this null to return early.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            throw new NullPointerException("hex can not be null. ");
        }
        byte[] bytes = ACHex.hex2bin(hex);
        if (bytes == null) {
            Logger.warn("Bad hex string. ");
        }
        return bytes;
    }

    /**
     * Algorithm and key-spec errors are logged and swallowed, so a null return covers every
     * failure and callers must null-check; parsePublicKey follows the same pattern.
     */
    public static PrivateKey parsePrivateKey(String privateKeyInHex, String keyAlgorithm) {
        PrivateKey privateKey = null;
        byte[] privateKeyInBytes = SignatureVerifier.fromHex(privateKeyInHex);
        if (privateKeyInBytes == null) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyInBytes));
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Bad key type. ");
        } catch (InvalidKeySpecException e) {
            Logger.warn("Bad key bytes. ");
        }
        return privateKey;
    }

    public static PublicKey parsePublicKey(String publicKeyInHex, String keyAlgorithm) {
        PublicKey publicKey = null;
        byte[] publicKeyInBytes = SignatureVerifier.fromHex(publicKeyInHex);
        if (publicKeyInBytes == null) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyInBytes));
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Bad key type. ");
        } catch (InvalidKeySpecException e) {
            Logger.warn("Bad key bytes. ");
        }
        return publicKey;
    }

    /**
     * A cheap prefix test only. 48 is the DER SEQUENCE tag 0x30, and 6 is the smallest body of two
     * one-byte INTEGERs (tag, length and value each). A length byte of 0x80 or more is negative as
     * a Java byte and fails the test.
     */
    public static boolean isDerSequence(byte[] signature) {
        if (signature.length < 2) {
            return false;
        }
        if (signature[0] != 48) {
            return false;
        }
        return signature[1] >= 6;
    }

    public static byte[] rawSignatureToDer(byte[] signature) {
        // The input is taken as r followed by s in equal halves; for an odd length, s gets the
        // extra byte.
        int half = signature.length / 2;
        byte[] r = Arrays.copyOfRange(signature, 0, half);
        byte[] s = Arrays.copyOfRange(signature, half, signature.length);
        byte rLen = (byte) r.length;
        byte sLen = (byte) s.length;
        // DER INTEGERs are signed, so a leading byte with the top bit set needs a 0x00 prefix to
        // stay positive, and the length grows by one to cover it.
        if (r.length > 0 && (r[0] & 0x80) != 0) {
            rLen = (byte) (rLen + 1);
        }
        if (s.length > 0 && (s[0] & 0x80) != 0) {
            sLen = (byte) (sLen + 1);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            out.writeByte(48);
            // Body length is both INTEGER bodies plus 4 bytes of tag and length headers. For
            // example, 64 raw bytes with r starting 0x80 give rLen 33, sLen 32, a body of 69 and
            // 71 bytes overall.
            out.writeByte((rLen + 4) + sLen);
            out.writeByte(2);
            out.writeByte(rLen);
            // rLen exceeds r.length exactly when the sign padding was added above; the same holds
            // for sLen below.
            if (rLen > r.length) {
                out.writeByte(0);
            }
            out.write(r);
            out.writeByte(2);
            out.writeByte(sLen);
            if (sLen > s.length) {
                out.writeByte(0);
            }
            out.write(s);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail on write, so this catch only satisfies the
            // checked IOException.
            throw new RuntimeException("Never happed. ", e);
        } finally {
            StreamUtils.closeQuietly(out);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static String privateKeyToHex(PrivateKey privateKey) {
        return toHex(privateKey.getEncoded());
    }

    public static String publicKeyToHex(PublicKey publicKey) {
        return toHex(publicKey.getEncoded());
    }
}
