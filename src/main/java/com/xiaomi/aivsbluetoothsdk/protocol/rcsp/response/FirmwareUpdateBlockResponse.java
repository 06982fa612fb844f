/*
 * Holds the device's request for the next firmware block: the result comes from the constructor,
 * the offset, length and delay from setters. The fields are plain holders with no parsing or
 * checks, and any left unset read as 0.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Device request for the next firmware block (opcode 229): result, next block offset and
 * length, and how long to wait before sending it.
 */
public class FirmwareUpdateBlockResponse extends CommonResponse {
    private int result;
    private int nextUpdateBlockOffsetAddr;
    private int nextUpdateBlockLen;
    private int sendDelayMs;

    public FirmwareUpdateBlockResponse(int result) {
        // Masked to 0..255, so e.g. 256 is kept as 0.
        this.result = result & 0xFF;
    }

    public int getResult() {
        return result;
    }

    public int getNextUpdateBlockOffsetAddr() {
        return nextUpdateBlockOffsetAddr;
    }

    public void setNextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr) {
        // Stored as given, with no check against the size of the update file.
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
    }

    public int getNextUpdateBlockLen() {
        return nextUpdateBlockLen;
    }

    public void setNextUpdateBlockLen(int nextUpdateBlockLen) {
        this.nextUpdateBlockLen = nextUpdateBlockLen;
    }

    public int getSendDelayMs() {
        return sendDelayMs;
    }

    public void setSendDelayMs(int sendDelayMs) {
        // Taken as is; a negative value isn't rejected here.
        this.sendDelayMs = sendDelayMs;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateBlockResponse{" +
                "result=" + result +
                ", nextUpdateBlockOffsetAddr=" + nextUpdateBlockOffsetAddr +
                ", nextUpdateBlockLen=" + nextUpdateBlockLen +
                ", sendDelayMs=" + sendDelayMs +
                '}';
    }
}
