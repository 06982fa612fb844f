/*
 * Wraps a caller-built ZiMiAlarmCreateRemindParam in a command whose reply is typed as
 * VendorCommonResponse, then stamps the caller's vid and pid onto that param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateRemindParam;

public class ZiMiAlarmCreateRemindCmd extends VendorCmdWithResponse<ZiMiAlarmCreateRemindParam, VendorCommonResponse> {


    public ZiMiAlarmCreateRemindCmd(int vid, int pid, ZiMiAlarmCreateRemindParam param) {
        super("ZiMiAlarmCreateRemindCmd", param, vid, pid);
        // This changes the caller's own param object, so a param reused for a second command keeps
        // the vid and pid of the last constructor call.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
