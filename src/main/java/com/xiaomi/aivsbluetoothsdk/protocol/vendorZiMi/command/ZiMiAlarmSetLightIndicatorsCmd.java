/*
 * Command carrying a caller-built ZiMiAlarmSetLightIndicatorsParam and expecting
 * VendorCommonResponse. vid and pid go to super and are also written into the param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightIndicatorsParam;

public class ZiMiAlarmSetLightIndicatorsCmd extends VendorCmdWithResponse<ZiMiAlarmSetLightIndicatorsParam, VendorCommonResponse> {
    public ZiMiAlarmSetLightIndicatorsCmd(int vid, int pid, ZiMiAlarmSetLightIndicatorsParam param) {
        super("ZiMiAlarmSetLightIndicatorsCmd", param, vid, pid);
        // A null param fails with NullPointerException here at the latest, since this line
        // dereferences it right after super.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
