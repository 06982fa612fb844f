/*
 * Command carrying a caller-built ZiMiAlarmSwitchKeypressParam and expecting the shared
 * VendorCommonResponse. It passes vid and pid to super and copies them into the param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSwitchKeypressParam;

public class ZiMiAlarmSwitchKeypressCmd extends VendorCmdWithResponse<ZiMiAlarmSwitchKeypressParam, VendorCommonResponse> {


    public ZiMiAlarmSwitchKeypressCmd(int vid, int pid, ZiMiAlarmSwitchKeypressParam param) {
        super("ZiMiAlarmSwitchKeypressCmd", param, vid, pid);
        // Runs after super and changes the caller's param object itself, so the base and the
        // caller hold the same updated instance.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
