/*
 * Builds a request command that carries a caller-built ZiMiAlarmCreateAlarmParam and reads the
 * reply as the shared VendorCommonResponse. It also writes vid and pid onto that param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateAlarmParam;

public class ZiMiAlarmCreateAlarmCmd extends VendorCmdWithResponse<ZiMiAlarmCreateAlarmParam, VendorCommonResponse> {


    public ZiMiAlarmCreateAlarmCmd(int vid, int pid, ZiMiAlarmCreateAlarmParam param) {
        super("ZiMiAlarmCreateAlarmCmd", param, vid, pid);
        // This runs after super because Java requires super to be called first. It stamps the same
        // param object the base constructor just received.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
