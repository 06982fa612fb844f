/*
 * Converts strings to and from standard Base64, using the platform default charset for the bytes;
 * any failure, including null input or malformed Base64, is logged and yields null.
 */
package app.bluetooth;

import java.util.Base64;

import app.proxy.Logger;

public class Base64Codec {

    public static final String TAG = "CloudBase64";

    public static String decode2(String decodeString) {
        try {
            return new String(Base64.getDecoder().decode(decodeString));
        } catch (Exception e) {
            Logger.warn(TAG, e);
        }
        return null;
    }

    public static String encode2(String encodeString) {
        try {
            return new String(Base64.getEncoder().encode(encodeString.getBytes()));
        } catch (Exception e) {
            Logger.warn(TAG, e);
        }
        return null;
    }
}
