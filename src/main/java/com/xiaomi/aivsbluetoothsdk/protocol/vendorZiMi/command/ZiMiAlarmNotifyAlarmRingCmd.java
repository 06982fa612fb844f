/*
 * Command whose payload is a VendorCommonParam built inline from code 241 plus vid and pid, with
 * the reply typed as ZiMiAlarmNotifyAlarmRingResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmNotifyAlarmRingResponse;

public class ZiMiAlarmNotifyAlarmRingCmd extends VendorCmdWithResponse<VendorCommonParam, ZiMiAlarmNotifyAlarmRingResponse> {


    /**
     * Takes only vid and pid, because the payload is created inside the constructor rather than
     * supplied by the caller.
     */
    public ZiMiAlarmNotifyAlarmRingCmd(int vid, int pid) {
        super("ZiMiAlarmNotifyAlarmRingCmd", new VendorCommonParam(241, vid, pid), vid, pid);
    }
}
