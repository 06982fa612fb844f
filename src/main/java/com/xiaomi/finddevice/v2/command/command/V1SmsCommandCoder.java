/*
 * Encodes and decodes SMS payload text, where the first character names the scheme. Tag "1" means
 * BaseUtf16Codec, "2" BaseX with its default map, "3" Android Base64, and "4" BaseX with the
 * V20151119 map. decode strips the tag and applies the matching scheme, encode prepends the tag,
 * and getEncode reports which tag a text carries. Decoding failures surface as
 * BadCommandInfoException.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.finddevice.common.smsencoding.BaseX;
import com.xiaomi.finddevice.common.smsencoding.StaticSymmetryBaseXCodeMapFactory;

import app.charmap.BaseUtf16Codec;

import miui.cloud.common.XLogger;

public class V1SmsCommandCoder {

    /**
     * Returns only the leading tag. For example, "3QUJD" gives "3", and that value can be passed
     * as the encode argument of encode. An empty string or any other leading character throws.
     */
    public static String getEncode(String input) throws CommandFactory.BadCommandInfoException {
        if (input.startsWith("1")) {
            return "1";
        } else if (input.startsWith("2")) {
            return "2";
        } else if (input.startsWith("3")) {
            return "3";
        } else if (input.startsWith("4")) {
            return "4";
        }

        throw new CommandFactory.BadCommandInfoException(String.format(
                "Encode not recognized: %s.", input));
    }

    /**
     * The tag is removed before decoding. For example, "3" followed by Base64 text yields the
     * Base64-decoded bytes of everything after the "3".
     */
    public static byte[] decode(String input) throws CommandFactory.BadCommandInfoException {
        byte[] output;
        if (input.startsWith("1")) {
            output = decodeBaseUtf16(input.substring(1));
        } else if (input.startsWith("2")) {
            output = decodeBase2048(input.substring(1));
        } else if (input.startsWith("3")) {
            output = decodeBase64(input.substring(1));
        } else if (input.startsWith("4")) {
            output = decodeBase2048V20151119(input.substring(1));
        } else {
            throw new CommandFactory.BadCommandInfoException(String.format(
                    "Encode not recognized: %s.", input));
        }

        return output;
    }

    private static byte[] decodeBaseUtf16(String input) throws CommandFactory.BadCommandInfoException {
        XLogger.log("called. ");

        try {
            // Catching Throwable means any failure in the codec, including runtime errors, becomes
            // BadCommandInfoException. The cause is not attached.
            return BaseUtf16Codec.toBytes(input.toCharArray());
        } catch (Throwable e) {
            throw new CommandFactory.BadCommandInfoException(String.format(
                    "BaseUtf16 decode failed: %s.", input));
        }
    }

    private static byte[] decodeBase2048(String input) throws CommandFactory.BadCommandInfoException {
        XLogger.log("called. ");

        byte[] output;
        try {
            output = BaseX.decode(input);
        } catch (BaseX.BadEncodeException e) {
            throw new CommandFactory.BadCommandInfoException(String.format(
                    "Base2048 decode failed: %s.", input), e);
        }
        return output;
    }

    private static byte[] decodeBase64(String input) throws CommandFactory.BadCommandInfoException {
        XLogger.log("called. ");

        byte[] output;
        try {
            // Android Base64.decode reports malformed input, such as bad padding, with
            // IllegalArgumentException.
            output = Base64.decode(input, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CommandFactory.BadCommandInfoException(String.format(
                    "Base64 decode failed: %s", input), e);
        }
        return output;
    }

    private static byte[] decodeBase2048V20151119(String intput) throws CommandFactory.BadCommandInfoException {
        XLogger.log("called. ");

        byte[] output;
        try {
            output = BaseX.decode(intput, StaticSymmetryBaseXCodeMapFactory.getV20151119());
        } catch (BaseX.BadEncodeException e) {
            throw new CommandFactory.BadCommandInfoException(String.format(
                    "Base2048V20151119 decode failed: %s.", intput), e);
        }
        return output;
    }

    /**
     * A null or empty scheme falls back to "2". An unknown scheme throws the unchecked
     * IllegalArgumentException, unlike decode, which throws BadCommandInfoException.
     */
    public static String encode(byte[] input, String encode) {
        XLogger.log("Encode with: ", encode);

        if (TextUtils.isEmpty(encode)) {
            encode = "2";
        }

        String ret;
        if (encode.equals("1")) {
            ret = "1" + encodeBaseUtf16(input);
        } else if (encode.equals("2")) {
            ret = "2" + encodeBase2048(input);
        } else if (encode.equals("3")) {
            ret = "3" + encodeBase64(input);
        } else if (encode.equals("4")) {
            ret = "4" + encodeBase2048V20151119(input);
        } else {
            throw new IllegalArgumentException("Encode not supported. ");
        }

        return ret;
    }

    private static String encodeBaseUtf16(byte[] input) {
        return new String(BaseUtf16Codec.toChars(input));
    }

    private static String encodeBase2048(byte[] input) {
        return BaseX.encode(input);
    }

    private static String encodeBase64(byte[] input) {
        // Base64.DEFAULT wraps lines and ends with a newline. decodeBase64 uses the same flag and
        // accepts that output.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    private static String encodeBase2048V20151119(byte[] input) {
        return BaseX.encode(input, StaticSymmetryBaseXCodeMapFactory.getV20151119());
    }

}
