/*
 * Wraps a ZimiFunctionKey as the payload, with 81 passed to the VendorCommonParam constructor.
 * getParamData appends the key's 4 raw bytes after the base bytes, and parsePacket builds a new
 * key from the array it receives.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;

public class ZiPrisaViaSetKeyFunctionParam extends VendorCommonParam {
    private ZimiFunctionKey zimiFunctionKey;

    public ZiPrisaViaSetKeyFunctionParam() {
    }

    public ZiPrisaViaSetKeyFunctionParam(ZimiFunctionKey zimiFunctionKey) {
        super(81);
        this.zimiFunctionKey = zimiFunctionKey;
    }

    @Override
    public byte[] getParamData() {
        // Needs zimiFunctionKey to be set by the second constructor, the setter or parsePacket.
        // After the no-arg constructor it is null, and this call throws NullPointerException.
        byte[] header = super.getParamData();
        int headerLength = header.length;
        byte[] keyData = this.zimiFunctionKey.getRawData();
        byte[] result = new byte[headerLength + keyData.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(keyData, 0, result, header.length, keyData.length);
        return result;
    }

    public ZimiFunctionKey getZimiFunctionKey() {
        return this.zimiFunctionKey;
    }

    @Override
    public void parsePacket(byte[] data) {
        // A new key replaces any earlier one. If data has fewer than 4 bytes, parseData leaves
        // every field at 0, and null data throws at data.length.
        this.zimiFunctionKey = new ZimiFunctionKey();
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        this.zimiFunctionKey.parseData(data);
        this.zimiFunctionKey.getParseLength();
    }

    public void setZimiFunctionKey(ZimiFunctionKey zimiFunctionKey) {
        this.zimiFunctionKey = zimiFunctionKey;
    }
}
