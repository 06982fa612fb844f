package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;

/**
 * Set the corresponding key function
 */
@VendorCommand(value = 81,
        vendor = 1)
public class SetKeyFunctionModel {

    /***
     * button function data
     * key type：1 byte
     * key operation：1 byte
     * key definition：1 byte
     * key extend：1 byte
     */
    @Param
    public ZimiFunctionKey keyFunction;
}
