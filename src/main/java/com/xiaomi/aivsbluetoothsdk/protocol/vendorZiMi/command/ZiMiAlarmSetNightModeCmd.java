/*
 * Pairs a ZiMiAlarmSetNightModeParam payload with a VendorCommonResponse reply type. The
 * constructor passes vid and pid to the base and copies them into the payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetNightModeParam;

public class ZiMiAlarmSetNightModeCmd extends VendorCmdWithResponse<ZiMiAlarmSetNightModeParam, VendorCommonResponse> {

    public ZiMiAlarmSetNightModeCmd(int vid, int pid, ZiMiAlarmSetNightModeParam param) {
        super("ZiMiAlarmSetNightModeCmd", param, vid, pid);
        // The setters run after super because Java requires the super call to come first; they
        // change the same object the base received.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
