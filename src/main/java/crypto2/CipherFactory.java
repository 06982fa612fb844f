/*
 * Builds initialized AES ciphers in CTR or GCM mode from text-encoded keys and IVs, which HexCodec
 * decodes. The ForRecord variants first recover the record key with RecordKeys.decryptRecordKey,
 * using the record's IV and app key version, and then reuse that same IV for the returned cipher.
 * Provider, key and parameter errors are all rethrown as E2eeException with code -600.
 */
package crypto2;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.e2ee.E2eeException;
import e2ee.EncryptedRecord;

public class CipherFactory {

  public static final String AES_ALGORITHM = "AES";
  public static final String AES_CTR_TRANSFORMATION = "AES/CTR/NoPadding";
  public static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
  // GCMParameterSpec requires a tag length in bits, not bytes.
  // 128 bits = 16 bytes.
  public static final int TAG_LENGTH_BITS = 128;

  /**
   * The mode is passed straight to init, so one method serves both directions; CTR uses no
   * padding, so output length equals input length.
   */
  public static Cipher createCtrCipher(
      String keyHex, String ivHex, int mode)
      throws E2eeException {
    try {
      SecretKeySpec key =
          new SecretKeySpec(
              HexCodec.decodeToBytes(keyHex),
              AES_ALGORITHM);
      IvParameterSpec iv = new IvParameterSpec(HexCodec.decodeToBytes(ivHex));
      Cipher cipher = Cipher.getInstance(AES_CTR_TRANSFORMATION);
      cipher.init(mode, key, iv);
      return cipher;
    } catch (InvalidAlgorithmParameterException
        | NoSuchAlgorithmException
        | NoSuchPaddingException
        | InvalidKeyException e) {
      // Key or IV problems, such as a key length AES does not accept, surface here as
      // E2eeException.
      throw new E2eeException(-600, e);
    }
  }

  /**
   * The record's IV is used twice: to unwrap the record key under the app key, and again as the
   * CTR IV for the data. InterruptedException is passed through from the record-key lookup.
   */
  public static Cipher createCtrCipherForRecord(
      EncryptedRecord record, int mode)
      throws E2eeException, InterruptedException {
    return createCtrCipher(
        RecordKeys.decryptRecordKey(
            record.encryptedRecordKey, record.recordIV, record.appKeyVersion),
        record.recordIV,
        mode);
  }

  /**
   * 创建一个 AES/GCM/NoPadding 的 Cipher 实例。
   * <p>
   * 加密模式下使用 IvParameterSpec 初始化，其它模式使用 128 位认证标签的 GCMParameterSpec。
   *
   * @param keyHex 编码后的密钥。
   * @param ivHex  编码后的 IV (GCM模式下也称为 Nonce)。
   * @param mode   Cipher 的工作模式。
   * @return 一个配置好的 Cipher 实例。
   * @throws E2eeException 如果创建密码器失败。
   */
  public static Cipher createGcmCipher(
      String keyHex, String ivHex, int mode)
      throws E2eeException {
    try {
      SecretKeySpec key =
          new SecretKeySpec(
              HexCodec.decodeToBytes(keyHex),
              AES_ALGORITHM);
      Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
      if (mode == Cipher.ENCRYPT_MODE) {
        cipher.init(mode, key, new IvParameterSpec(HexCodec.decodeToBytes(ivHex)));
      } else {
        GCMParameterSpec gcmSpec =
            new GCMParameterSpec(TAG_LENGTH_BITS, HexCodec.decodeToBytes(ivHex));
        // A cipher set up this way checks the trailing 128-bit tag in doFinal and throws a
        // BadPaddingException subtype if the tag does not match.
        cipher.init(mode, key, gcmSpec);
      }
      return cipher;
    } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException |
             NoSuchPaddingException e) {
      throw new E2eeException(-600, e);
    }
  }

  /**
   * Repeats createGcmCipher's setup inline with the unwrapped record key and, like the CTR
   * variant, uses the record's IV both for unwrapping the record key and for this cipher.
   */
  public static Cipher createGcmCipherForRecord(
      EncryptedRecord record, int mode)
      throws E2eeException, InterruptedException {
    try {
      String recordKeyHex = RecordKeys.decryptRecordKey(
          record.encryptedRecordKey, record.recordIV, record.appKeyVersion);
      SecretKeySpec key =
          new SecretKeySpec(
              HexCodec.decodeToBytes(recordKeyHex),
              AES_ALGORITHM);
      Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
      if (mode == Cipher.ENCRYPT_MODE) {
        cipher.init(mode, key, new IvParameterSpec(HexCodec.decodeToBytes(record.recordIV)));
      } else {
        GCMParameterSpec gcmSpec =
            new GCMParameterSpec(TAG_LENGTH_BITS, HexCodec.decodeToBytes(record.recordIV));
        cipher.init(mode, key, gcmSpec);
      }
      return cipher;
    } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException |
             NoSuchPaddingException e) {
      throw new E2eeException(-600, e);
    }
  }

}
