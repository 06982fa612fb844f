package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to an NLP result (opcode 0x35): one result byte, 0 means accepted.
 */
public class NlpResultResponse extends CommonResponse {
    private int result;

    public NlpResultResponse(int result) {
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
        return "NlpResultResponse{" +
                "result=" + result +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
