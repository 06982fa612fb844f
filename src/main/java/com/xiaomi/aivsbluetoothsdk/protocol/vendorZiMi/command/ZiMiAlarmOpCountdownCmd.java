/*
 * Wraps a caller-built ZiMiAlarmOpCountdownParam as the payload of a command whose reply is the
 * shared VendorCommonResponse, and writes vid and pid into it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmOpCountdownParam;

public class ZiMiAlarmOpCountdownCmd extends VendorCmdWithResponse<ZiMiAlarmOpCountdownParam, VendorCommonResponse> {


    public ZiMiAlarmOpCountdownCmd(int vid, int pid, ZiMiAlarmOpCountdownParam param) {
        super("ZiMiAlarmOpCountdownCmd", param, vid, pid);
        // The caller's param is changed in place after super has already received it.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
