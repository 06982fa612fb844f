/*
 * Builds a vendor command that sends a ZiMiAlarmSyncTimeParam and expects a VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSyncTimeParam;

public class ZiMiAlarmSyncTimeCmd extends VendorCmdWithResponse<ZiMiAlarmSyncTimeParam, VendorCommonResponse> {
    /**
     * Takes the ids before the param, unlike the ZiPrisaVia commands. A null param throws
     * NullPointerException when its ids are stamped.
     */
    public ZiMiAlarmSyncTimeCmd(int vendorId, int productId, ZiMiAlarmSyncTimeParam param) {
        super("ZiMiAlarmSyncTimeCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
