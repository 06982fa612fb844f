/*
 * Wraps a ZiMiAlarmSetTimeFormatParam in a command expecting VendorCommonResponse, then sets vid
 * and pid on that param after super.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetTimeFormatParam;

public class ZiMiAlarmSetTimeFormatCmd extends VendorCmdWithResponse<ZiMiAlarmSetTimeFormatParam, VendorCommonResponse> {


    public ZiMiAlarmSetTimeFormatCmd(int vid, int pid, ZiMiAlarmSetTimeFormatParam param) {
        super("ZiMiAlarmSetTimeFormatCmd", param, vid, pid);
        // This changes the caller's own param, overwriting any vid or pid it held before with the
        // constructor arguments.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
