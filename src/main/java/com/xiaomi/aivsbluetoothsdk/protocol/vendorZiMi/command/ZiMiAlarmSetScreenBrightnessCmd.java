/*
 * Command whose payload is the caller's ZiMiAlarmSetScreenBrightnessParam and whose reply is the
 * shared VendorCommonResponse. It writes vid and pid into the payload once the base constructor
 * returns.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetScreenBrightnessParam;

public class ZiMiAlarmSetScreenBrightnessCmd extends VendorCmdWithResponse<ZiMiAlarmSetScreenBrightnessParam, VendorCommonResponse> {


    public ZiMiAlarmSetScreenBrightnessCmd(int vid, int pid, ZiMiAlarmSetScreenBrightnessParam param) {
        super("ZiMiAlarmSetScreenBrightnessCmd", param, vid, pid);
        // The param passed to super is this same reference, so the base sees these vid and pid
        // values once the constructor finishes.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
