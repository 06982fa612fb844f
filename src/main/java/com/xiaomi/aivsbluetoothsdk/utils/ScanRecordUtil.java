package com.xiaomi.aivsbluetoothsdk.utils;

/**
 * Helpers for reading fields out of BLE advertising data.
 */
public class ScanRecordUtil {

    private ScanRecordUtil() {
    }

    /**
     * A copy of length bytes of scanRecord starting at start.
     */
    public static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }
}
