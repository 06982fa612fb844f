/*
 * Command carrying a caller-built ZiMiAlarmSetCountdownParam with a VendorCommonResponse reply
 * type. It writes vid and pid into the param after the base constructor runs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetCountdownParam;

public class ZiMiAlarmSetCountdownCmd extends VendorCmdWithResponse<ZiMiAlarmSetCountdownParam, VendorCommonResponse> {


    public ZiMiAlarmSetCountdownCmd(int vid, int pid, ZiMiAlarmSetCountdownParam param) {
        super("ZiMiAlarmSetCountdownCmd", param, vid, pid);
        // This runs after super, so during base construction the param still holds whatever vid
        // and pid the caller left in it.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
