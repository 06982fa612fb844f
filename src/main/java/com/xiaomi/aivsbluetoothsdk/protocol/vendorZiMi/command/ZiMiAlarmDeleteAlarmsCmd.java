/*
 * Pairs a ZiMiAlarmDeleteAlarmsParam payload with a VendorCommonResponse reply type, then copies
 * vid and pid into the payload once the base constructor returns.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteAlarmsParam;

public class ZiMiAlarmDeleteAlarmsCmd extends VendorCmdWithResponse<ZiMiAlarmDeleteAlarmsParam, VendorCommonResponse> {


    public ZiMiAlarmDeleteAlarmsCmd(int vid, int pid, ZiMiAlarmDeleteAlarmsParam param) {
        super("ZiMiAlarmDeleteAlarmsCmd", param, vid, pid);
        // A null param throws NullPointerException here at the latest, because it is dereferenced
        // right after super.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
