/*
 * Wraps a ZiMiAlarmSetLightEffectParam in a command whose reply is the shared
 * VendorCommonResponse, then stamps the caller's vid and pid onto that param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightEffectParam;

public class ZiMiAlarmSetLightEffectCmd extends VendorCmdWithResponse<ZiMiAlarmSetLightEffectParam, VendorCommonResponse> {


    public ZiMiAlarmSetLightEffectCmd(int vid, int pid, ZiMiAlarmSetLightEffectParam param) {
        super("ZiMiAlarmSetLightEffectCmd", param, vid, pid);
        // This changes the caller's object, so one param reused for several commands ends with the
        // vid and pid from the last construction.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
