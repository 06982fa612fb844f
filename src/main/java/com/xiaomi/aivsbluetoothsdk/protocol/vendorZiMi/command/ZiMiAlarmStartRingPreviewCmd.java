/*
 * Wraps a ZiMiAlarmStartRingPreviewParam as the payload of a command whose reply is
 * VendorCommonResponse, and stamps vid and pid onto that payload after base construction.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmStartRingPreviewParam;

public class ZiMiAlarmStartRingPreviewCmd extends VendorCmdWithResponse<ZiMiAlarmStartRingPreviewParam, VendorCommonResponse> {


    public ZiMiAlarmStartRingPreviewCmd(int vid, int pid, ZiMiAlarmStartRingPreviewParam param) {
        super("ZiMiAlarmStartRingPreviewCmd", param, vid, pid);
        // One param object reused across commands keeps only the vid and pid from the last
        // constructor call, because this changes it in place.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
