package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaFindPhoneParam;

/**
 * Command that sends a ZiPrisaViaFindPhoneParam and expects a VendorCommonResponse. Arguments come in
 * param, vid, pid order.
 */
public class ZiPrisaViaFindPhoneCmd extends VendorCmdWithResponse<ZiPrisaViaFindPhoneParam, VendorCommonResponse> {

    public ZiPrisaViaFindPhoneCmd(ZiPrisaViaFindPhoneParam param, int vid, int pid) {
        super("ZiPrisaViaFindPhoneCmd", param, vid, pid);
        // The param also receives the vid and pid passed to super, so a null param fails at this
        // line.
        param.setVendorID(vid);
        param.setProductID(pid);
    }
}
