/*
 * Encodes the charger-mode command. The base class builds the header for
 * ZIMI_ALARM_SET_CHARGING_MODE, and getParamData appends the mode as one byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the wireless charger mode.
 */
public class ZimiAlarmSetChargingModeParam extends VendorCommonParam {
    private int chargingMode;

    public ZimiAlarmSetChargingModeParam(int chargingMode) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_CHARGING_MODE);
        this.chargingMode = chargingMode;
    }

    public int getChargingMode() {
        return chargingMode;
    }

    /**
     * The five-byte vendor header, then chargingMode as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // The mode is not checked, and only its low 8 bits are sent, so 1 goes out as 01 and 256
        // as 00.
        byte[] body = new byte[]{(byte) chargingMode};
        // The result is header length plus one, with the mode byte last.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
