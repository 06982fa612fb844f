/*
 * Request command whose reply is typed as the dedicated ZiMiAlarmGetAlarmsResponse instead of the
 * shared VendorCommonResponse. Its ZiMiAlarmGetAlarmsParam payload gets vid and pid after super.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetAlarmsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetAlarmsResponse;

public class ZiMiAlarmGetAlarmsCmd extends VendorCmdWithResponse<ZiMiAlarmGetAlarmsParam, ZiMiAlarmGetAlarmsResponse> {


    public ZiMiAlarmGetAlarmsCmd(int vid, int pid, ZiMiAlarmGetAlarmsParam param) {
        super("ZiMiAlarmGetAlarmsCmd", param, vid, pid);
        // The setters come after super rather than before because Java requires the super call to
        // come first in a constructor.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
