/*
 * Request that takes no caller param and reads its reply as ZiMiAlarmGetNextRemindIdResponse. Its
 * VendorCommonParam payload is built inline from the fixed code 8 plus vid and pid.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextRemindIdResponse;

public class ZiMiAlarmGetNextRemindIdCmd extends VendorCmdWithResponse<VendorCommonParam, ZiMiAlarmGetNextRemindIdResponse> {


    /**
     * The payload is created new on each construction, so command instances share no param state.
     */
    public ZiMiAlarmGetNextRemindIdCmd(int vid, int pid) {
        super("ZiMiAlarmReadCountdownCmd", new VendorCommonParam(8, vid, pid), vid, pid);
    }
}
