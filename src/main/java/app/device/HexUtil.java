/*
 * Converts between strings and bytes through Base64Util. Null or empty input yields null, and a
 * decode failure is logged and also yields null.
 */
package app.device;

import encoding.Base64Util;

import app.proxy.Logger;

public class HexUtil {

    public static byte[] hexToBytes(String hexData) {
        if (hexData == null || hexData.isEmpty()) {
            return null;
        }
        try {
            return Base64Util.decode(hexData);
        } catch (Exception e) {
            Logger.error("HexUtil toByteArray exception=" + e);
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return Base64Util.encode(bytes);
    }
}
