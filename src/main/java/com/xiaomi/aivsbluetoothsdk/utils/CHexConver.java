package com.xiaomi.aivsbluetoothsdk.utils;

import java.util.Locale;

/**
 * Byte, integer, hex string and bluetooth address conversions used by the RCSP packet code.
 * Multi-byte values on the wire are big-endian unless a method says otherwise.
 */
public class CHexConver {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private CHexConver() {
    }

    /**
     * Unsigned value of one byte, 0 to 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Two bytes read big-endian: high byte first.
     */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * Up to four bytes read big-endian; null or empty gives 0.
     */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        if (data == null) {
            return value;
        }
        int len = Math.min(data.length, 4);
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * The low 8 bits of the value.
     */
    public static byte intToByte(int value) {
        return (byte) (value & 0xFF);
    }

    /**
     * Four bytes, little-endian: the low byte first, so copying only the first byte keeps the
     * value of a one-byte field.
     */
    public static byte[] intToBytes(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[2] = (byte) ((value >> 16) & 0xFF);
        data[3] = (byte) ((value >> 24) & 0xFF);
        return data;
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] intToBigBytes(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) ((value >> 24) & 0xFF);
        data[1] = (byte) ((value >> 16) & 0xFF);
        data[2] = (byte) ((value >> 8) & 0xFF);
        data[3] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * The low 16 bits as two bytes, big-endian.
     */
    public static byte[] int2byte2(int value) {
        byte[] data = new byte[2];
        data[0] = (byte) ((value >> 8) & 0xFF);
        data[1] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * Two bytes, big-endian.
     */
    public static byte[] shortToBigBytes(short value) {
        return int2byte2(value);
    }

    /**
     * Upper-case hex without prefix, e.g. 241 gives "F1".
     */
    public static String intToHexString(int value) {
        return Integer.toHexString(value).toUpperCase(Locale.ROOT);
    }

    /**
     * The first len bytes as upper-case hex pairs separated by spaces, e.g. "FE DC BA".
     * len is clipped to the array; null gives an empty string.
     */
    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        int count = Math.min(Math.max(len, 0), data.length);
        StringBuilder sb = new StringBuilder(count * 3);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX_CHARS[(data[i] >> 4) & 0x0F]);
            sb.append(HEX_CHARS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text to bytes; spaces, ':' and '-' separators and a "0x" prefix are skipped.
     * Returns null for null or malformed text.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        s = s.replace(" ", "").replace(":", "").replace("-", "");
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(s.charAt(i * 2), 16);
            int low = Character.digit(s.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * Two hex digits to one byte, e.g. ('1', 'A') gives 0x1A; a non-hex digit counts as 0.
     */
    public static byte decodeHexChar(char high, char low) {
        int h = Math.max(Character.digit(high, 16), 0);
        int l = Math.max(Character.digit(low, 16), 0);
        return (byte) ((h << 4) | l);
    }

    /**
     * Six address bytes to "AA:BB:CC:DD:EE:FF"; null gives null.
     */
    public static String hexDataCovetToAddress(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(HEX_CHARS[(data[i] >> 4) & 0x0F]);
            sb.append(HEX_CHARS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "AA:BB:CC:DD:EE:FF" to its six bytes in the same order; null or malformed gives null.
     */
    public static byte[] addressCovertToByteArray(String address) {
        if (address == null) {
            return null;
        }
        String[] parts = address.split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] data = new byte[6];
        for (int i = 0; i < 6; i++) {
            try {
                data[i] = (byte) Integer.parseInt(parts[i], 16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return data;
    }

    /**
     * The 8 bits of a byte as 0/1 entries, most significant bit first: index 0 is bit 7.
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * The 8 bits of a byte as 0/1 entries, least significant bit first: index i is bit i.
     */
    public static byte[] getBooleanArrayBig(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            array[i] = (byte) ((b >> i) & 1);
        }
        return array;
    }

    /**
     * Bit at position (0 = least significant) of value, as 0 or 1.
     */
    public static int getBitByPosition(int value, int position) {
        return (value >> position) & 1;
    }
}
