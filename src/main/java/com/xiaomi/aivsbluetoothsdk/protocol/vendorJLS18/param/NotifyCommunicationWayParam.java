/*
 * Builds the parameter that tells the device which link the phone uses. After the custom opcode
 * byte, the payload is the way as one byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;

/**
 * Tells the device which link the phone uses: 0 BLE, 1 SPP.
 */
public class NotifyCommunicationWayParam extends CustomCommonParam {

    private final int way;

    public NotifyCommunicationWayParam(int way) {
        super(VendorJLS18Cmd.JLS18_CMD_NOTIFY_COMMUNICATION_WAY);
        this.way = way;
    }

    public int getWay() {
        return way;
    }

    @Override
    protected byte[] getCustomData() {
        // Only the low 8 bits of way are sent, so 1 gives {0x01} and 257 also gives {0x01}.
        return new byte[]{(byte) way};
    }
}
