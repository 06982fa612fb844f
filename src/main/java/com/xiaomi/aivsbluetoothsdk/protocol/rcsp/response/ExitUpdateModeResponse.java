package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to exit update mode (opcode 228): one result byte, 0 means done.
 */
public class ExitUpdateModeResponse extends CommonResponse {
    private int result;

    public ExitUpdateModeResponse(int result) {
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
        return "ExitUpdateModeResponse{" +
                "result=" + result +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
