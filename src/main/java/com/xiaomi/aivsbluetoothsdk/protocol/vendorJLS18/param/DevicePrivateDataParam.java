package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Asks the device for its private data (addresses, EDR status, power mode). mask selects the
 * attributes by bit, as in GetTargetInfoParam; -1 asks for all of them.
 */
public class DevicePrivateDataParam extends CustomCommonParam {

    private final int mask;

    public DevicePrivateDataParam(int mask) {
        super(VendorJLS18Cmd.JLS18_CMD_DEVICE_PRIVATE_DATA);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    protected byte[] getCustomData() {
        return CHexConver.intToBigBytes(mask);
    }
}
