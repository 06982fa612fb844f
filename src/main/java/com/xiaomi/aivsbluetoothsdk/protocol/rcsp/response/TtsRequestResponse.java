package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to a TTS request (opcode 0x32): one result byte, 0 means accepted.
 */
public class TtsRequestResponse extends CommonResponse {
    private int result;

    public TtsRequestResponse(int result) {
        this.result = result & 0xFF;
    }

    public int getResult() {
        return result;
    }

    /**
     * The received bytes when there are any, else the one value byte.
     */
    @Override
    public byte[] convertPacket() {
        byte[] raw = getRawData();
        return raw != null ? raw : new byte[]{(byte) result};
    }

    @Override
    public String toString() {
        return "TtsRequestResponse{" +
                "result=" + result +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
