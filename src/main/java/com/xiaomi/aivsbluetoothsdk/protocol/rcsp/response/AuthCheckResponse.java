/*
 * Encodes and decodes an authentication reply laid out as one version byte followed by the result
 * bytes. convertPacket writes the whole result array after the version byte, but parsePacket
 * always reads exactly 16 result bytes. A round trip keeps the same bytes only when result has 16
 * bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class AuthCheckResponse extends CommonResponse {
    private int versionResponse;
    private byte[] result;

    public AuthCheckResponse(){}

    public AuthCheckResponse(int versionResponse, byte[] result) {
        this.versionResponse = versionResponse;
        this.result = result;
    }

    @Override
    public byte[] convertPacket() {
        // The version is cut to its low 8 bits, and result must be non-null or the length sum
        // throws. With version 1 and a 16-byte result the packet is 17 bytes: 1, then the result.
        byte[] versionBytes = {(byte) versionResponse};
        byte[] resultBytes = result;
        byte[] res = new byte[versionBytes.length + resultBytes.length];
        System.arraycopy(versionBytes, 0, res, 0, versionBytes.length);
        System.arraycopy(resultBytes, 0, res, versionBytes.length, resultBytes.length);
        return res;
    }

    public byte[] getResult() {
        return result;
    }

    public int getVersionResponse() {
        return versionResponse;
    }

    @Override
    public void parsePacket(byte[] data) {
        // data[0] is sign-extended, so a byte 0xFF reads back as -1. data must hold at least 17
        // bytes or the copy throws.
        versionResponse = data[0];
        result = new byte[16];
        System.arraycopy(data,1,result,0,16);
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public void setVersionResponse(int versionResponse) {
        this.versionResponse = versionResponse;
    }
}
