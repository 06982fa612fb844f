package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the EDR status report (opcode 0x07): RCSP.STATUS_CLASSIC_BLUETOOTH_DISCONNECTED (0) or _CONNECTED (1).
 */
public class ReportEdrStatusParam extends BaseParam {
    private int edrStatus;

    public ReportEdrStatusParam(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    /**
     * One byte; only the low 8 bits are sent.
     */
    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) edrStatus};
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length > 0) {
            edrStatus = CHexConver.byteToInt(data[0]);
        }
    }

    @Override
    public String toString() {
        return "ReportEdrStatusParam{" +
                "edrStatus=" + edrStatus +
                '}';
    }
}
