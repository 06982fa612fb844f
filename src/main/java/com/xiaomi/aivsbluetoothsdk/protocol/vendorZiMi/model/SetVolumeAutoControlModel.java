package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * The command value 82 matches the id used by ZiPrisaViaSetVolumeAutoControlParam.
 */
@VendorCommand(value = 82,
        vendor = 1)
public class SetVolumeAutoControlModel {

    /**
     * Adaptive switch
     */
    @Param
    public int ancAdaptiveSwitch;

}
