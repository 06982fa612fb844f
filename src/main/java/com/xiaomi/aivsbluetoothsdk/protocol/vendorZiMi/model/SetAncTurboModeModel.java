/*
 * Declares vendor command 85 of vendor 1 with ancTurboMode marked as its parameter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * anc turbo
 */
@VendorCommand(value = 85,
        vendor = 1)
public class SetAncTurboModeModel {

    @Param
    public int ancTurboMode;
}
