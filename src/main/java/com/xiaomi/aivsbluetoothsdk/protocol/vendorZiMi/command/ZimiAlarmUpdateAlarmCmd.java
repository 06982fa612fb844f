/*
 * Builds a vendor command that sends a ZiMiAlarmUpdateAlarmParam and expects a
 * VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;

public class ZimiAlarmUpdateAlarmCmd extends VendorCmdWithResponse<ZiMiAlarmUpdateAlarmParam, VendorCommonResponse> {
    /**
     * Ids come before the param here, unlike the ZiPrisaVia commands. Both ids are written to the
     * base command and to the param, which must not be null.
     */
    public ZimiAlarmUpdateAlarmCmd (int vendorId, int productId, ZiMiAlarmUpdateAlarmParam param) {
        super("ZimiAlarmUpdateAlarmCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
