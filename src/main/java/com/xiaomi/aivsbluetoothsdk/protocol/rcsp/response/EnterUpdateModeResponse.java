/*
 * Holds the device's reply to entering update mode: the result comes from the constructor and the
 * first block's offset, length and CRC32 flag are set afterwards. No bytes are parsed here;
 * whoever builds the reply fills the fields, and any left unset read as 0.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to enter update mode (opcode 227): result, offset and length of the first data block,
 * and whether the device checks a CRC32 over the data.
 */
public class EnterUpdateModeResponse extends CommonResponse {
    private int result;
    private int firstDataOffsetAddr;
    private int firstDataLen;
    private int CRC32Flag;

    public EnterUpdateModeResponse(int result) {
        // Masked to 0..255, so e.g. -1 is kept as 255.
        this.result = result & 0xFF;
    }

    public int getResult() {
        return result;
    }

    public int getFirstDataOffsetAddr() {
        return firstDataOffsetAddr;
    }

    public void setFirstDataOffsetAddr(int firstDataOffsetAddr) {
        // Stored as given; no check that the offset or length is non-negative.
        this.firstDataOffsetAddr = firstDataOffsetAddr;
    }

    public int getFirstDataLen() {
        return firstDataLen;
    }

    public void setFirstDataLen(int firstDataLen) {
        this.firstDataLen = firstDataLen;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    @Override
    public String toString() {
        return "EnterUpdateModeResponse{" +
                "result=" + result +
                ", firstDataOffsetAddr=" + firstDataOffsetAddr +
                ", firstDataLen=" + firstDataLen +
                ", CRC32Flag=" + CRC32Flag +
                '}';
    }
}
