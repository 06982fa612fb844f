/*
 * Encodes the countdown operation command. The base class builds the header for
 * ZIMI_ALARM_OPERATE_COUNTDOWN, and getParamData appends the action as a single trailing byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Starts, pauses or cancels the countdown: RCSP.COUNTDOWN_ACTION_*.
 */
public class ZiMiAlarmOpCountdownParam extends VendorCommonParam {
    private int action;

    public ZiMiAlarmOpCountdownParam(int action) {
        super(VendorZiMiCmd.ZIMI_ALARM_OPERATE_COUNTDOWN);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    /**
     * The five-byte vendor header, then action as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // There is no range check, and only the low 8 bits of action are sent, so 256 goes out as
        // 00 and -1 as FF.
        byte[] body = new byte[]{(byte) action};
        byte[] result = new byte[header.length + body.length];
        // The header is copied first and the action byte goes at offset header.length, so the
        // result is always one byte longer than the header.
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
