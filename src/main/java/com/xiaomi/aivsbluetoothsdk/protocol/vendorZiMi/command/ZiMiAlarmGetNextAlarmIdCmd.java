/*
 * Request that takes no caller param and reads its reply as ZiMiAlarmGetNextAlarmIdResponse. The
 * payload is a VendorCommonParam built here from the fixed code 3 plus vid and pid.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetNextAlarmIdResponse;

public class ZiMiAlarmGetNextAlarmIdCmd extends VendorCmdWithResponse<VendorCommonParam, ZiMiAlarmGetNextAlarmIdResponse> {


    /**
     * Callers pass no param, so the code 3 in the payload cannot be changed from outside this
     * class.
     */
    public ZiMiAlarmGetNextAlarmIdCmd(int vid, int pid) {
        super("ZiMiAlarmReadCountdownCmd", new VendorCommonParam(3, vid, pid), vid, pid);
    }
}
