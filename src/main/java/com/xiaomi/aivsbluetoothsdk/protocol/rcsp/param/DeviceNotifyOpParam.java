package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the device operation notice (opcode 13): the bluetooth operation, e.g. RCSP.BLUETOOTH_OP_CONNECT_A2DP_AND_HFP.
 */
public class DeviceNotifyOpParam extends BaseParam {
    private int btOp;

    public DeviceNotifyOpParam(int op) {
        this.btOp = op;
    }

    public int getBtOp() {
        return btOp;
    }

    /**
     * One byte; only the low 8 bits are sent.
     */
    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) btOp};
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length > 0) {
            btOp = CHexConver.byteToInt(data[0]);
        }
    }

    @Override
    public String toString() {
        return "DeviceNotifyOpParam{" +
                "btOp=" + btOp +
                '}';
    }
}
