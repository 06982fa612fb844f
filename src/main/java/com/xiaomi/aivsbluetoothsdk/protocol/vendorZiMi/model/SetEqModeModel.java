package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * Set the corresponding music mode
 */
@VendorCommand(value = 83,
        vendor = 1)
public class SetEqModeModel {

    /**
     * Music mode
     */
    @Param
    public int eqMode;
}
