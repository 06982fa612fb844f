package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to an ASR result (opcode 49): one result byte, 0 means accepted.
 */
public class AsrResultResponse extends CommonResponse {
    private int result;

    public AsrResultResponse(int result) {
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
        return "AsrResultResponse{" +
                "result=" + result +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
