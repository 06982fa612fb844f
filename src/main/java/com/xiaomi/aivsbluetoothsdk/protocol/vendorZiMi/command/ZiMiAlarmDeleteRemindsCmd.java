/*
 * Pairs a ZiMiAlarmDeleteRemindsParam with a VendorCommonResponse reply type, then writes vid and
 * pid into that param after base construction.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteRemindsParam;

public class ZiMiAlarmDeleteRemindsCmd extends VendorCmdWithResponse<ZiMiAlarmDeleteRemindsParam, VendorCommonResponse> {


    /**
     * Hands the caller's param reference to super and then changes that same object, so the
     * command and the caller share one instance.
     */
    public ZiMiAlarmDeleteRemindsCmd(int vid, int pid, ZiMiAlarmDeleteRemindsParam param) {
        super("ZiMiAlarmDeleteRemindsCmd", param, vid, pid);
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
