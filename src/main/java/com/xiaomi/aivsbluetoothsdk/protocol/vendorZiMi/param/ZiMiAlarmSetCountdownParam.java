/*
 * Encodes the set-countdown command as the base header for ZIMI_ALARM_SET_COUNTDOWN followed by
 * two bytes, minutes before seconds.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the countdown length.
 */
public class ZiMiAlarmSetCountdownParam extends VendorCommonParam {
    private int minute;
    private int second;

    public ZiMiAlarmSetCountdownParam(int minute, int second) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_COUNTDOWN);
        this.minute = minute;
        this.second = second;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * The five-byte vendor header, then minutes and seconds, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // Each field is cast on its own, with no carry between them. 90 seconds is sent as 5A
        // rather than as 1 minute 30, and values above 255 keep only their low 8 bits.
        byte[] body = new byte[]{(byte) minute, (byte) second};
        // For 5 minutes 30 seconds the body is 05 1E, giving a result two bytes longer than the
        // header.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
