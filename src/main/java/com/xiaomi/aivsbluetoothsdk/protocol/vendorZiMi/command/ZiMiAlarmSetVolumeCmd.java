/*
 * Command carrying a caller-built ZiMiAlarmSetVolumeParam with a VendorCommonResponse reply type.
 * vid and pid are passed to super and written into the param.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetVolumeParam;

public class ZiMiAlarmSetVolumeCmd extends VendorCmdWithResponse<ZiMiAlarmSetVolumeParam, VendorCommonResponse> {


    public ZiMiAlarmSetVolumeCmd(int vid, int pid, ZiMiAlarmSetVolumeParam param) {
        super("ZiMiAlarmSetVolumeCmd", param, vid, pid);
        // The setters must come after super, since Java allows no statement before the super call.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
