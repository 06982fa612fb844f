package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the reboot command (opcode 0x03): RCSP.DEVICE_REBOOT (0) or RCSP.DEVICE_CLOSE (1).
 */
public class RebootDeviceParam extends BaseParam {
    private int op;

    public RebootDeviceParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    /**
     * One byte; only the low 8 bits are sent.
     */
    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) op};
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length > 0) {
            op = CHexConver.byteToInt(data[0]);
        }
    }

    @Override
    public String toString() {
        return "RebootDeviceParam{" +
                "op=" + op +
                '}';
    }
}
