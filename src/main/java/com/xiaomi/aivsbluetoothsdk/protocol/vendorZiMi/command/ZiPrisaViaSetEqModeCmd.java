package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetEqModeParam;

/**
 * Command that sends a ZiPrisaViaSetEqModeParam and expects a VendorCommonResponse. Arguments come in
 * param, vid, pid order.
 */
public class ZiPrisaViaSetEqModeCmd extends VendorCmdWithResponse<ZiPrisaViaSetEqModeParam, VendorCommonResponse> {
    public ZiPrisaViaSetEqModeCmd(ZiPrisaViaSetEqModeParam param, int vid, int pid) {
        super("ZiPrisaViaSetEqModeCmd", param, vid, pid);
        // The param also receives the vid and pid passed to super, so a null param fails at this
        // line.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
