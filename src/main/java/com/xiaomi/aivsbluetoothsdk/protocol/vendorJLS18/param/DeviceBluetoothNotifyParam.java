package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;

/**
 * Device notice about its classic bluetooth link (custom op 0x05); socketState is the
 * bluetooth operation, e.g. RCSP.BLUETOOTH_OP_CONNECT_A2DP_AND_HFP.
 */
public class DeviceBluetoothNotifyParam extends CustomCommonParam {

    private final int socketState;

    public DeviceBluetoothNotifyParam(int socketState) {
        super(VendorJLS18Cmd.JLS18_CMD_F2A_BT_NOTIFY);
        this.socketState = socketState;
    }

    public int getSocketState() {
        return socketState;
    }

    @Override
    protected byte[] getCustomData() {
        return new byte[]{(byte) socketState};
    }
}
