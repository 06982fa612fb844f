/*
 * Request that takes no caller param and expects a ZiMiAlarmReadCountdownResponse. It builds a
 * fresh VendorCommonParam from code 12 plus vid and pid.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmReadCountdownResponse;

public class ZiMiAlarmReadCountdownCmd extends VendorCmdWithResponse<VendorCommonParam, ZiMiAlarmReadCountdownResponse> {


    /**
     * Only vid and pid come from the caller; the code 12 is fixed for every instance.
     */
    public ZiMiAlarmReadCountdownCmd(int vid, int pid) {
        super("ZiMiAlarmReadCountdownCmd", new VendorCommonParam(12, vid, pid), vid, pid);
    }
}
