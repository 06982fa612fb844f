package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the communication way command (opcode 0x0A): RCSP.RCSP_PREFER_BLE (0) or RCSP.RCSP_PREFER_SPP (1).
 */
public class SetCommunicationWayParam extends BaseParam {
    private int way;

    public SetCommunicationWayParam(int way) {
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    /**
     * One byte; only the low 8 bits are sent.
     */
    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) way};
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length > 0) {
            way = CHexConver.byteToInt(data[0]);
        }
    }

    @Override
    public String toString() {
        return "SetCommunicationWayParam{" +
                "way=" + way +
                '}';
    }
}
