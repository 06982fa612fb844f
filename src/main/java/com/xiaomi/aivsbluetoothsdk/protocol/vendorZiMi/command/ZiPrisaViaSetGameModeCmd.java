package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetGameModeParam;

/**
 * Command that sends a ZiPrisaViaSetGameModeParam and expects a VendorCommonResponse. Arguments come
 * in param, vid, pid order.
 */
public class ZiPrisaViaSetGameModeCmd extends VendorCmdWithResponse<ZiPrisaViaSetGameModeParam, VendorCommonResponse> {
    public ZiPrisaViaSetGameModeCmd(ZiPrisaViaSetGameModeParam param, int vid, int pid) {
        super("ZiPrisaViaSetGameModeCmd", param, vid, pid);
        // The param also receives the vid and pid passed to super, so a null param fails at this
        // line.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
