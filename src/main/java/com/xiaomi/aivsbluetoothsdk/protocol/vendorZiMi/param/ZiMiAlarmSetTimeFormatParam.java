/*
 * Encodes the clock-format command. The base class builds the header for
 * ZIMI_ALARM_SET_TIME_FORMAT, and getParamData appends the chosen format constant as one byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the clock display: RCSP.TIME_FORMAT_12HOUR or TIME_FORMAT_24HOUR.
 */
public class ZiMiAlarmSetTimeFormatParam extends VendorCommonParam {
    private int timeFormat;

    public ZiMiAlarmSetTimeFormatParam(int timeFormat) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_TIME_FORMAT);
        this.timeFormat = timeFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    /**
     * The five-byte vendor header, then timeFormat as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // The value is not checked against the two format constants. Whatever int is given is cut
        // to its low byte and sent.
        byte[] body = new byte[]{(byte) timeFormat};
        // The result is header length plus one, with the format byte last.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
