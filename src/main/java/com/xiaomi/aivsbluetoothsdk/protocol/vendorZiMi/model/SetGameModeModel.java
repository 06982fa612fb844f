package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * Set the corresponding game mode
 */
@VendorCommand(value = 84,
        vendor = 1)
public class SetGameModeModel {

    /**
     * game mode
     */
    @Param
    public int gameMode;
}
