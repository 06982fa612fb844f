package com.xiaomi.finddevice.common.util;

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

import miui.cloud.common.IOUtil;
import miui.cloud.common.XLogger;

/**
 * Utilities for key converting.
 */
public class KeyTool {
    /**
     * Public keys come out as their X.509 encoding in hex, private keys as PKCS#8, which the
     * hexToPublicKey and hexToPrivateKey methods read back.
     */
    public static String publicKeyToHex(PublicKey key) {
        return KeyTool.byteArrayToHex(key.getEncoded());
    }

    public static String privateKeyToHex(PrivateKey key) {
        return KeyTool.byteArrayToHex(key.getEncoded());
    }

    /**
     * Decode hex string to public key object.
     *
     * @return public key object or null.
     */
    public static PublicKey hexToPublicKey(String hex, String algorithm) {
        // Returns null on bad hex, an unknown algorithm or invalid key bytes; the failure is
        // logged only.
        byte[] asn1DerEncoding = KeyTool.hexToByteArray(hex);
        if (asn1DerEncoding == null) {
            return null;
        }

        PublicKey key = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            key = keyFactory.generatePublic(new X509EncodedKeySpec(asn1DerEncoding));
        } catch (NoSuchAlgorithmException e) {
            XLogger.log("Bad key type. ");
        } catch (InvalidKeySpecException e) {
            XLogger.loge("Bad key bytes. ");
        }

        return key;
    }

    /**
     * Decode hex string to private key object.
     *
     * @return private key object or null.
     */
    public static PrivateKey hexToPrivateKey(String hex, String algorithm) {
        byte[] asn1DerEncoding = KeyTool.hexToByteArray(hex);
        if (asn1DerEncoding == null) {
            return null;
        }

        PrivateKey key = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(asn1DerEncoding));
        } catch (NoSuchAlgorithmException e) {
            XLogger.log("Bad key type. ");
        } catch (InvalidKeySpecException e) {
            XLogger.loge("Bad key bytes. ");
        }

        return key;
    }

    /**
     * Throws on null input and returns null, with a log line, on malformed hex.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null) {
            throw new NullPointerException("hex can not be null. ");
        }

        byte[] bytes = ACHex.hex2bin(hex);
        if (bytes == null) {
            XLogger.loge("Bad hex string. ", hex);
        }
        return bytes;
    }

    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes can not be null. ");
        }

        return ACHex.bin2hex(bytes);
    }

    /**
     * Transforms an RS format signature (R and S concatenated) into an ASN1 DER signature.
     *
     * @return Standard signature.
     */
    public static byte[] nakedSignatureToStandardSignature(byte[] signature) {
        // Splits the input in half, so an odd length gives s one more byte than r. Example: 64
        // bytes gives 32-byte r and s.
        int SIZE_OF_R_AND_S = signature.length / 2;

        // Tags for standard signature.
        final byte SEQUENCE_TAG = 0x30;
        final byte INTEGER_TAG = 0x02;
        final byte RESTRICT_BIT = (byte) 0x80;

        byte[] r = Arrays.copyOfRange(signature, 0, SIZE_OF_R_AND_S);
        byte[] s = Arrays.copyOfRange(signature, SIZE_OF_R_AND_S, signature.length);

        // Lengths are stored in single bytes, so each must stay at or below 127 and their sum plus
        // 4 must fit too. Example: r and s of 32 bytes each, both with the high bit set, give 33
        // and 33 and a sequence length of 70.
        byte rLength = (byte) r.length;
        byte sLength = (byte) s.length;
        // A leading zero byte keeps an integer with the high bit set positive.
        if (r.length > 0 && (r[0] & RESTRICT_BIT) != 0) {
            rLength++;
        }
        if (s.length > 0 && (s[0] & RESTRICT_BIT) != 0) {
            sLength++;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            // ASN1 SEQUENCE
            out.writeByte(SEQUENCE_TAG);
            // Length, r int, s int, 4 metas
            out.writeByte(rLength + 4 + sLength);

            // Handle INTEGER r
            // ASN1 INTEGER
            out.writeByte(INTEGER_TAG);
            // r length
            out.writeByte(rLength);
            // ASN1 restriction
            if (rLength > r.length) {
                out.writeByte(0);
            }
            // r
            out.write(r);

            // Handle INTEGER s
            // ASN1 INTEGER
            out.writeByte(INTEGER_TAG);
            // s length
            out.writeByte(sLength);
            // ASN1 restriction
            if (sLength > s.length) {
                out.writeByte(0);
            }
            // s
            out.write(s);
        } catch (IOException e) {
            // Should not happen.
            throw new RuntimeException("Never happed. ", e);
        } finally {
            IOUtil.closeQuietly(out);
        }

        return buffer.toByteArray();
    }

    /**
     * A simple way to check whether RS signature is standard.
     */
    public static boolean isValidStandardSignature(byte[] signature) {
        if (signature.length < 2) {
            return false;
        }
        if (signature[0] != 0x30) {
            return false;
        }
        // The length byte is signed, so values of 0x80 and above read as negative and are
        // rejected.
        byte length = signature[1];
        if (length < 6) {
            return false;
        }

        return true;
    }

}
