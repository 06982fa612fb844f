/*
 * Builds a VendorCommonParam from code 241 plus vid and pid and expects a plain
 * VendorCommonResponse back.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class ZiMiAlarmNotifyAlarmStopCmd extends VendorCmdWithResponse<VendorCommonParam, VendorCommonResponse> {


    /**
     * Uses the same code 241 as ZiMiAlarmNotifyAlarmRingCmd, so the tag string and reply type are
     * what set the two apart here.
     */
    public ZiMiAlarmNotifyAlarmStopCmd(int vid, int pid) {
        super("ZiMiAlarmNotifyAlarmStopCmd", new VendorCommonParam(241, vid, pid), vid, pid);
    }
}
