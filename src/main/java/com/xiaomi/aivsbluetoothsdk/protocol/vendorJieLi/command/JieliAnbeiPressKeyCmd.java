/*
 * Builds a vendor command that sends a JieliAnbeiPressKeyParam and expects a VendorCommonResponse.
 * Unlike its sibling commands, its constructor takes the parameter before the IDs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;

public class JieliAnbeiPressKeyCmd extends VendorCmdWithResponse<JieliAnbeiPressKeyParam, VendorCommonResponse> {
    public JieliAnbeiPressKeyCmd(JieliAnbeiPressKeyParam param, int vendorID, int productID) {
        super("JieliAnbeiPressKeyCmd", param, vendorID, productID);
        // The IDs are also written onto the parameter.
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
