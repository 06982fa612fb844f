package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;

/**
 * Free data for the deprecated JLS18 data command (custom op 0x01).
 */
@Deprecated
public class JLS18DataParam extends CustomCommonParam {

    public JLS18DataParam(byte[] data) {
        super(VendorJLS18Cmd.JLS18_CMD_DATA);
        setParamData(data);
    }
}
