/*
 * Builds a vendor command that sends an AI2000SetFMParam and expects a VendorCommonResponse,
 * passing name, parameter and IDs to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000SetFMParam;

public class AI2000SetFMCmd extends VendorCmdWithResponse<AI2000SetFMParam, VendorCommonResponse> {
    public AI2000SetFMCmd(int vendorID, int productID, AI2000SetFMParam param) {
        super("AI2000SetFMParam", param, vendorID, productID);
        // The IDs are also written onto the caller's parameter object.
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
