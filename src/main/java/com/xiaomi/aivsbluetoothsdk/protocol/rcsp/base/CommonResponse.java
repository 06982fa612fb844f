/*
 * Adds an opcode to BaseResponse; toString reads the bytes through getRawData because rawData is
 * private in the parent.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import java.util.Arrays;

public class CommonResponse extends BaseResponse {

    private int xmOpCode;

    public CommonResponse() {

    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "rawData=" + Arrays.toString(getRawData()) +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
