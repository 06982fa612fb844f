/*
 * Converts command bodies between bytes and text, with a one-character prefix naming which of four
 * encodings follows. decode and detectEncodePrefix test the prefixes in the same order, so a body
 * can be decoded and its encoding recorded from the same first character. encode writes the chosen
 * prefix and then the matching encoder's output. Each decode failure is rethrown as a command
 * format error.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.text.TextUtils;
import android.util.Base64;

import app.charmap.Base2048Alphabet;
import app.charmap.Base2048Codec;
import app.charmap.BaseUtf16Codec;
import app.proxy.Logger;

public class ContentCodec {
  /**
   * Every prefix is a single character, which is why decode strips exactly one with substring(1).
   */
  public static final String UTF16_PREFIX = "1";
  public static final String BASE2048_PREFIX = "2";
  public static final String BASE64_PREFIX = "3";
  public static final String BASE2048V20151119_PREFIX = "4";

  public static byte[] decode(String contentBody) throws BaseCommand.CommandFormatException {
    // Only the first character decides; for example, a body starting with 3 has the rest read as
    // Base64. An empty body matches no prefix and falls through to the format error.
    if (contentBody.startsWith(UTF16_PREFIX)) {
      return decodeUtf16(contentBody.substring(1));
    } else if (contentBody.startsWith(BASE2048_PREFIX)) {
      return decodeBase2048(contentBody.substring(1));
    } else if (contentBody.startsWith(BASE64_PREFIX)) {
      return decodeBase64(contentBody.substring(1));
    } else if (contentBody.startsWith(BASE2048V20151119_PREFIX)) {
      return decodeBase2048V20151119(contentBody.substring(1));
    } else {
      throw new BaseCommand.CommandFormatException(
          String.format("Encode not recognized: %s.", contentBody));
    }
  }

  public static byte[] decodeBase2048(String encodedData) throws BaseCommand.CommandFormatException {
    Logger.debug("called. ");
    try {
      return Base2048Codec.decode(encodedData);
    } catch (Base2048Codec.Base2048Exception e) {
      throw new BaseCommand.CommandFormatException(String.format("Base2048 decode failed: %s.", encodedData), e);
    }
  }

  public static byte[] decodeBase2048V20151119(String encodedData) throws BaseCommand.CommandFormatException {
    Logger.debug("called. ");
    try {
      // Uses the alternate alphabet map. Prefix 4 keeps this variant apart from prefix 2, which
      // uses the codec's default map.
      return Base2048Codec.decodeWithMap(encodedData, Base2048Alphabet.getAlternate());
    } catch (Base2048Codec.Base2048Exception e) {
      throw new BaseCommand.CommandFormatException(String.format("Base2048V20151119 decode failed: %s.", encodedData), e);
    }
  }

  public static byte[] decodeBase64(String encodedData) throws BaseCommand.CommandFormatException {
    Logger.debug("called. ");
    try {
      // Android's decoder throws IllegalArgumentException on malformed input, and this catch
      // converts it.
      return Base64.decode(encodedData, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      throw new BaseCommand.CommandFormatException(String.format("Base64 decode failed: %s", encodedData), e);
    }
  }

  public static byte[] decodeUtf16(String encodedData) throws BaseCommand.CommandFormatException {
    Logger.debug("called. ");
    try {
      return BaseUtf16Codec.toBytes(encodedData.toCharArray());
    } catch (Throwable e) {
      throw new BaseCommand.CommandFormatException(String.format("BaseUtf16 decode failed: %s.", encodedData));
    }
  }

  /**
   * Encode with current preferred encode type (prefix).
   * @param data Data to encode.
   * @param encodeType Encode type prefix.
   * @return Encoded string, starts with an encode type prefix.
   */
  public static String encode(byte[] data, String encodeType) {
    Logger.debug("Encode with: ", encodeType);

    // A null or empty type falls back to prefix 2, so callers without a recorded encoding get
    // Base2048.
    if (TextUtils.isEmpty(encodeType)) {
      encodeType = BASE2048_PREFIX;
    }

    if (encodeType.equals(UTF16_PREFIX)) {
      return UTF16_PREFIX + encodeUtf16(data);
    } else if (encodeType.equals(BASE2048_PREFIX)) {
      return BASE2048_PREFIX + encodeBase2048(data);
    } else if (encodeType.equals(BASE64_PREFIX)) {
      return BASE64_PREFIX + encodeBase64(data);
    } else if (encodeType.equals(BASE2048V20151119_PREFIX)) {
      return BASE2048V20151119_PREFIX + encodeBase2048V20151119(data);
    } else {
      // Unlike decode, an unknown prefix here raises an unchecked IllegalArgumentException rather
      // than a format error.
      throw new IllegalArgumentException("Encode not supported. ");
    }
  }

  public static String encodeBase2048(byte[] data) {
    return Base2048Codec.encode(data);
  }

  public static String encodeBase2048V20151119(byte[] data) {
    return Base2048Codec.encodeWithMap(data, Base2048Alphabet.getAlternate());
  }

  public static String encodeBase64(byte[] data) {
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  public static String encodeUtf16(byte[] data) {
    return new String(BaseUtf16Codec.toChars(data));
  }

  /**
   * Repeats decode's checks so a caller can record which encoding a body used. Both throw the same
   * error for an unrecognized first character.
   */
  public static String detectEncodePrefix(String contentBody) throws BaseCommand.CommandFormatException {
    if (contentBody.startsWith(UTF16_PREFIX)) {
      return UTF16_PREFIX;
    } else if (contentBody.startsWith(BASE2048_PREFIX)) {
      return BASE2048_PREFIX;
    } else if (contentBody.startsWith(BASE64_PREFIX)) {
      return BASE64_PREFIX;
    } else if (contentBody.startsWith(BASE2048V20151119_PREFIX)) {
      return BASE2048V20151119_PREFIX;
    } else {
      throw new BaseCommand.CommandFormatException(
          String.format("Encode not recognized: %s.", contentBody));
    }
  }

}
