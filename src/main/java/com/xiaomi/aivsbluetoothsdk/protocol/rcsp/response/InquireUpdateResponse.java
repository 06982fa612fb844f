package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to the update inquiry (opcode 226): one of RCSP.RESULT_* (0 can update, 3 normal update).
 */
public class InquireUpdateResponse extends CommonResponse {
    private int canUpdateFlag;

    public InquireUpdateResponse(int canUpdateFlag) {
        this.canUpdateFlag = canUpdateFlag & 0xFF;
    }

    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }

    /**
     * The received bytes when there are any, else the one value byte.
     */
    @Override
    public byte[] convertPacket() {
        byte[] raw = getRawData();
        return raw != null ? raw : new byte[]{(byte) canUpdateFlag};
    }

    @Override
    public String toString() {
        return "InquireUpdateResponse{" +
                "canUpdateFlag=" + canUpdateFlag +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
