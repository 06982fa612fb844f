/*
 * Request command typed to reply with ZiMiAlarmGetDeviceInfoResponse. The caller's
 * ZiMiAlarmGetDeviceInfoParam is passed to the base and then given the same vid and pid.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response.ZiMiAlarmGetDeviceInfoResponse;

public class ZiMiAlarmGetDeviceInfoCmd extends VendorCmdWithResponse<ZiMiAlarmGetDeviceInfoParam, ZiMiAlarmGetDeviceInfoResponse> {


    public ZiMiAlarmGetDeviceInfoCmd(int vid, int pid, ZiMiAlarmGetDeviceInfoParam param) {
        super("ZiMiAlarmGetDeviceInfoCmd", param, vid, pid);
        // The vid and pid appear twice: once as separate super arguments and once inside the
        // param, which is changed in place.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
