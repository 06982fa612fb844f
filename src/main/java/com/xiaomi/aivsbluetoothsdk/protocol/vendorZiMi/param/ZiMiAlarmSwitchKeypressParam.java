package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Switches the key functions, one byte per key as the device info reports them.
 */
public class ZiMiAlarmSwitchKeypressParam extends VendorCommonParam {
    private byte[] keySwitch;

    public ZiMiAlarmSwitchKeypressParam(byte[] keySwitch) {
        super(VendorZiMiCmd.ZIMI_ALARM_SWITCH_KEYPRESS_FUNCTION);
        this.keySwitch = keySwitch;
    }

    public byte[] getKeySwitch() {
        return keySwitch;
    }

    /**
     * The five-byte vendor header, then the key switch bytes.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = keySwitch == null ? new byte[0] : keySwitch;
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
