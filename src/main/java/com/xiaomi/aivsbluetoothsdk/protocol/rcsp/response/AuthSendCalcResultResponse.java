/*
 * Encodes and decodes an authentication reply that is a single version byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class AuthSendCalcResultResponse extends CommonResponse {
    private int versionResponse;

    public AuthSendCalcResultResponse(){}

    public AuthSendCalcResultResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }

    @Override
    public byte[] convertPacket() {
        // Only the low 8 bits of versionResponse are sent, so 257 goes out as 1. The copy into res
        // gives a fresh one-byte array.
        byte[] versionBytes = {(byte) versionResponse};
        byte[] res = new byte[versionBytes.length];
        System.arraycopy(versionBytes, 0, res, 0, versionBytes.length);
        return res;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    @Override
    public void parsePacket(byte[] data) {
        // The byte is sign-extended into the int, so 0x80 reads as -128; an empty array throws
        // here.
        versionResponse = data[0];
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }
}
