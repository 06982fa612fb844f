/*
 * Encodes the indicator-light command. The base class builds the header for
 * ZIMI_ALARM_SET_LIGHT_INDICATORS, and getParamData appends the on/off value as one byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Turns the indicator lights off (0) or on (1).
 */
public class ZiMiAlarmSetLightIndicatorsParam extends VendorCommonParam {
    private int lightIndicators;

    public ZiMiAlarmSetLightIndicatorsParam(int lightIndicators) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_LIGHT_INDICATORS);
        this.lightIndicators = lightIndicators;
    }

    public int getLightIndicators() {
        return lightIndicators;
    }

    /**
     * The five-byte vendor header, then lightIndicators as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // There is no check that the value is 0 or 1. Any int is cut to its low byte and sent as
        // it is, so 2 goes out as 02 and 257 as 01.
        byte[] body = new byte[]{(byte) lightIndicators};
        // The result is header length plus one, with the value byte last.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
