package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets night mode: on/off and the hours it starts and ends.
 */
public class ZiMiAlarmSetNightModeParam extends VendorCommonParam {
    private NightMode nightMode;

    public ZiMiAlarmSetNightModeParam(NightMode nightMode) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_NIGHT_MODE);
        this.nightMode = nightMode;
    }

    public NightMode getNightMode() {
        return nightMode;
    }

    /**
     * The five-byte vendor header, then status, start hour and end hour, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = new byte[]{(byte) nightMode.getStatus(), (byte) nightMode.getStartTime(), (byte) nightMode.getEndTime()};
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
