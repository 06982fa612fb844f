/*
 * Builds a vendor command that sends a OneMoreGetDeviceInfoParam and expects a
 * OneMoreGetDeviceInfoResponse, passing the name, parameter, vendor ID and product ID to the base
 * constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;

public class OneMoreGetDeviceInfoCmd extends VendorCmdWithResponse<OneMoreGetDeviceInfoParam, OneMoreGetDeviceInfoResponse> {
    public OneMoreGetDeviceInfoCmd(int vendorID, int productID, OneMoreGetDeviceInfoParam param) {
        super("OneMoreGetDeviceInfoCmd", param, vendorID, productID);
        // The same IDs are then also stored on the parameter.
        param.setVendorID(vendorID);
        param.setProductID(productID);
    }
}
