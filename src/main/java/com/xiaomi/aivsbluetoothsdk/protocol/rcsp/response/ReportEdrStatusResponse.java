package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to an EDR status report (opcode 0x07): the classic bluetooth status, 0 disconnected, 1 connected.
 */
public class ReportEdrStatusResponse extends CommonResponse {
    private int edrStatus;

    public ReportEdrStatusResponse(int edrStatus) {
        this.edrStatus = edrStatus & 0xFF;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    /**
     * The received bytes when there are any, else the one value byte.
     */
    @Override
    public byte[] convertPacket() {
        byte[] raw = getRawData();
        return raw != null ? raw : new byte[]{(byte) edrStatus};
    }

    @Override
    public String toString() {
        return "ReportEdrStatusResponse{" +
                "edrStatus=" + edrStatus +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
