/*
 * Request command whose reply is typed as ZiMiAlarmGetRemindsResponse. The caller's
 * ZiMiAlarmGetRemindsParam becomes the payload and receives vid and pid after super.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetRemindsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetRemindsResponse;

public class ZiMiAlarmGetRemindsCmd extends VendorCmdWithResponse<ZiMiAlarmGetRemindsParam, ZiMiAlarmGetRemindsResponse> {;


    public ZiMiAlarmGetRemindsCmd(int vid, int pid, ZiMiAlarmGetRemindsParam param) {
        super("ZiMiAlarmGetRemindsCmd", param, vid, pid);
        // Both setters change the caller's param in place, so any vid or pid it held before is
        // overwritten.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
