package ble.scan;

import java.util.Arrays;

/**
 * One AD structure of a BLE advertisement: its AD type, the length byte as sent (type plus data)
 * and the data bytes.
 */
public class AdRecord {
    public int type;
    public int length;
    public byte[] data;

    @Override
    public String toString() {
        return "AdRecord{type=" + type + ", length=" + length + ", data=" + Arrays.toString(data) + "}";
    }
}
