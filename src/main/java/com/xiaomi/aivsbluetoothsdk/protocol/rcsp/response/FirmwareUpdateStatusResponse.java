package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Firmware update status (opcode 230): one result byte, one of RCSP.UPGRADE_RESULT_*.
 */
public class FirmwareUpdateStatusResponse extends CommonResponse {
    private int result;

    public FirmwareUpdateStatusResponse(int result) {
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
        return "FirmwareUpdateStatusResponse{" +
                "result=" + result +
                ", xmOpCode=" + getXmOpCode() +
                '}';
    }
}
