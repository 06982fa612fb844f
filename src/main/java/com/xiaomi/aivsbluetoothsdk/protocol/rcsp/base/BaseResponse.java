/*
 * Stores a response's raw bytes; convertPacket and getRawData both return that same array, and
 * parsePacket does nothing here.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import java.util.Arrays;

public class BaseResponse {

    private byte[] rawData;

    public BaseResponse() {

    }

    public byte[] convertPacket() {
        return this.rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void parsePacket(byte[] data) {

    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "rawData=" + Arrays.toString(rawData) +
                '}';
    }
}
