/*
 * Builds a vendor command that expects an AI2000GetDeviceInfoResponse, handing the name,
 * parameter, vendor ID and product ID to the base constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.response.AI2000GetDeviceInfoResponse;

public class AI2000GetDeviceInfoCmd extends VendorCmdWithResponse<AI2000GetDeviceInfoParam, AI2000GetDeviceInfoResponse> {
    public AI2000GetDeviceInfoCmd(int vendorID, int productID, AI2000GetDeviceInfoParam param) {
        super("AI2000GetDeviceInfoCmd", param, vendorID, productID);
        // The same IDs are then also set on the parameter object.
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
