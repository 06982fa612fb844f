/*
 * Builds a vendor command that sends a OneMoreConfigAutoPlayParam and expects a
 * VendorCommonResponse, passing name, parameter and IDs to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;

public class OneMoreConfigAutoPlayCmd extends VendorCmdWithResponse<OneMoreConfigAutoPlayParam, VendorCommonResponse> {
    public OneMoreConfigAutoPlayCmd(int vendorID, int productID, OneMoreConfigAutoPlayParam param) {
        super("OneMoreConfigAutoPlayCmd", param, vendorID, productID);
        // The IDs are also stored on the caller's parameter object.
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
