/*
 * Builds a vendor command that sends a ZiMiAlarmUpdateRemindParam and expects a
 * VendorCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;

public class ZimiAlarmUpdateRemindCmd extends VendorCmdWithResponse<ZiMiAlarmUpdateRemindParam, VendorCommonResponse> {
    /**
     * Ids come before the param, as in the other alarm commands. Both ids are copied onto the
     * param, so passing null throws NullPointerException.
     */
    public ZimiAlarmUpdateRemindCmd(int vendorId, int productId, ZiMiAlarmUpdateRemindParam param){
        super("ZimiAlarmUpdateRemindCmd", param, vendorId, productId);
        param.setVendorID(vendorId);
        param.setProductID(productId);
    }
}
