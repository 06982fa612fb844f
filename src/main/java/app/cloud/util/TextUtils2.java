package app.cloud.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import app.util3.DigestUtil;

/**
 * Digests and the request scheme of the cloud file service (app.upload requests, ShareDownloader,
 * AppSignatureUtil, DeviceIdHelper).
 *
 * Digests (SHA-1, MD5, per-block SHA-1) are computed here. The scheme that encrypts request
 * parameters and bodies with the token's secret, signs requests and deciphers shared content
 * belongs to the cloud service and is not carried in this app (as with accountutil.CryptoUtils):
 * those calls fail with IllegalBlockSizeException, which every caller already handles as a failed
 * request.
 */
public class TextUtils2 {
    /** Size of the blocks whose SHA-1s are sent with an upload (CloudRequest.MAX_SIZE_BYTES). */
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    private static byte[] digest(String algorithm, byte[] data, int offset, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data, offset, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String sha1Hex(byte[] data) {
        return data == null ? null : toHex(digest("SHA1", data, 0, data.length));
    }

    public static String md5Hex(byte[] data) {
        return data == null ? null : toHex(digest("MD5", data, 0, data.length));
    }

    /** Hex SHA-1 of the data; null for null data. */
    public static String computeSha1(byte[] data) {
        return sha1Hex(data);
    }

    /** Hex SHA-1 of a downloaded payload, compared with the sha1 the server gave for it. */
    public static String payloadSha1(byte[] data) {
        return sha1Hex(data);
    }

    /** Hex SHA-1 of each BLOCK_SIZE block of the data, in order; the last block may be shorter. */
    public static List<String> computeBlockSha1s(byte[] data) {
        List<String> sha1s = new ArrayList<>();
        if (data == null) {
            return sha1s;
        }
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            sha1s.add(toHex(digest("SHA1", data, offset, Math.min(BLOCK_SIZE, data.length - offset))));
        }
        return sha1s;
    }

    /** Hex SHA-1 of the file's content; null if it can't be read. */
    public static String computeFileSha1(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return DigestUtil.sha1(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** As computeBlockSha1s, over the file's content; null if it can't be read. */
    public static List<String> computeFileBlockSha1s(String path) {
        List<String> sha1s = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] buffer = new byte[8192];
            long inBlock = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                int pos = 0;
                while (pos < n) {
                    int take = (int) Math.min(n - pos, BLOCK_SIZE - inBlock);
                    digest.update(buffer, pos, take);
                    pos += take;
                    inBlock += take;
                    if (inBlock == BLOCK_SIZE) {
                        sha1s.add(toHex(digest.digest()));
                        inBlock = 0;
                    }
                }
            }
            if (inBlock > 0) {
                sha1s.add(toHex(digest.digest()));
            }
            return sha1s;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The device id as sent to the server: its hex SHA-1, so the raw id never leaves; null for null. */
    public static String encode(String value) {
        return value == null ? null : sha1Hex(value.getBytes(StandardCharsets.UTF_8));
    }

    private static IllegalBlockSizeException unavailable() {
        return new IllegalBlockSizeException("The cloud request scheme is not available. ");
    }

    public static String encrypt(String secret, String value, String charset)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        throw unavailable();
    }

    public static String decrypt(String secret, String data, String charset)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        throw unavailable();
    }

    public static String encryptParam(String nonce, String value, String charset)
            throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        throw unavailable();
    }

    public static byte[] encryptBytes(String key, byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        throw unavailable();
    }

    public static String generateSignature(String method, String url, Map<String, String> params, String secret)
            throws IllegalBlockSizeException {
        throw unavailable();
    }

    public static Cipher getCipher(byte[] key, int mode) throws IllegalBlockSizeException {
        throw unavailable();
    }
}
