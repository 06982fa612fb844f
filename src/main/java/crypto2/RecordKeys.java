/*
 * Wraps per-record keys under an app key with AES-GCM and unwraps them again. A wrapped key is the
 * GCM output followed by a 4-byte big-endian CRC32 of the plain record key, all encoded through
 * HexCodec. The LRU cache maps each wrapped string to its plain key and is filled in both
 * directions, so a key wrapped in this process unwraps without fetching the app key.
 */
package crypto2;

import android.util.LruCache;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.e2ee.E2eeException;
import e2ee.KeyManager;

/**
 * 这个类负责处理记录密钥的加密和解密逻辑。
 */
public class RecordKeys {

    public static final int AES_KEY_BITS = 256;
    public static final int CRC_LENGTH = 4;

    /**
     * Holds up to 200 entries, keyed only by the wrapped string, not by IV or app key version.
     */
    public static final LruCache<String, String> cache = new LruCache<>(200);
    /**
     * The checksum covers bytesToChecksum, which encryptRecordKey passes as the plain key rather
     * than the encrypted bytes. Example: a CRC of 0x12345678 appends the bytes 12 34 56 78.
     */
    public static byte[] appendCrc(byte[] bytesToChecksum, byte[] encryptedBytes) {
        CRC32 check = new CRC32();
        check.update(bytesToChecksum);
        long checksum = check.getValue();
        byte[] checksumAsBytes = {
                (byte) ((checksum >> 24) & 0xFF),
                (byte) ((checksum >> 16) & 0xFF),
                (byte) ((checksum >> 8) & 0xFF),
                (byte) (checksum & 0xFF)
        };
        byte[] result = new byte[encryptedBytes.length + CRC_LENGTH];
        System.arraycopy(encryptedBytes, 0, result, 0, encryptedBytes.length);
        System.arraycopy(checksumAsBytes, 0, result, encryptedBytes.length, CRC_LENGTH);
        return result;
    }

    /**
     * A cache hit returns without fetching the app key. On a miss the last four bytes are dropped,
     * the rest is GCM-decrypted with the app key of the given version and the IV, and the result
     * is cached; a tag mismatch arrives as BadPaddingException and is rethrown as E2eeException.
     */
    public static String decryptRecordKey(String encryptedRecordKey, String iv, long appKeyVersion) throws E2eeException, InterruptedException {
        String result = cache.get(encryptedRecordKey);
        if (result != null) {
            return result;
        }
        String appKeyHex = KeyManager.getInstance().getAppKeyByVersion(appKeyVersion).key;
        Cipher decipher =
                CipherFactory.createGcmCipher(
                    appKeyHex, iv, Cipher.DECRYPT_MODE);
        try {
            result = HexCodec.encodeToString(decipher.doFinal(stripCrc(encryptedRecordKey)));
            cache.put(encryptedRecordKey, result);
            return result;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new E2eeException(e);
        }
    }

    // encryptRecordKey 使用 AES key 将 recordKey 加密
    public static String encryptRecordKey(String recordKey, String appKeyHex, String iv) throws E2eeException {
        byte[] recordKeyBytes = HexCodec.decodeToBytes(recordKey);
        Cipher cipher =
                CipherFactory.createGcmCipher(
                        appKeyHex,
                        iv,
                        Cipher.ENCRYPT_MODE);
        try {
            byte[] encryptedKey = cipher.doFinal(recordKeyBytes);
            byte[] result = appendCrc(recordKeyBytes, encryptedKey);
            String resultHex = HexCodec.encodeToString(result);
            cache.put(resultHex, recordKey);
            return resultHex;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new E2eeException(e);
        }
    }

    /**
     * Drops the last four bytes without checking them; a decoded value shorter than four bytes
     * makes copyOfRange throw IllegalArgumentException.
     */
    public static byte[] stripCrc(String recordKeyEncrypted) {
        byte[] checksumBytes =
                HexCodec.decodeToBytes(recordKeyEncrypted);
        return Arrays.copyOfRange(checksumBytes, 0, checksumBytes.length - CRC_LENGTH);
    }

    /**
     * A 256-bit key is 32 bytes before encoding, twice the length of HexCodec.generateRandomKey.
     */
    public static String generateRecordKey() throws E2eeException {
        SecretKey key;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(AES_KEY_BITS);
            key = keyGen.generateKey();
            return HexCodec.encodeToString(key.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            String errorMessage = "NoSuchAlgorithmException happened when get record key";
            throw new E2eeException(errorMessage, e);
        }
    }
}
