/*
 * Request that takes no caller param and expects VendorCommonResponse. Its VendorCommonParam
 * payload is built inline from code 24 plus vid and pid.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmStopRingPreviewCmd extends VendorCmdWithResponse<VendorCommonParam, VendorCommonResponse> {


    /**
     * The payload is created new per instance, so only vid and pid vary between commands of this
     * type.
     */
    public ZiMiAlarmStopRingPreviewCmd(int vid, int pid) {
        super("ZiMiAlarmStopRingPreviewCmd", new VendorCommonParam(24, vid, pid), vid, pid);
    }
}
