/*
 * Carries the countdown state read from the device as a ZiMiCountdown. The value is set from
 * outside through setZiMiCountdown and printed by toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiCountdown;

/**
 * The countdown state read from the device.
 */
public class ZiMiAlarmReadCountdownResponse extends VendorCommonResponse {

    /**
     * This is null until setZiMiCountdown is called. toString then prints "ziMiCountdown=null"
     * instead of failing, since string concatenation turns null into "null".
     */
    private ZiMiCountdown ziMiCountdown;

    public ZiMiCountdown getZiMiCountdown() {
        return ziMiCountdown;
    }

    public void setZiMiCountdown(ZiMiCountdown ziMiCountdown) {
        this.ziMiCountdown = ziMiCountdown;
    }

    @Override
    public String toString() {
        return "ZiMiAlarmReadCountdownResponse{" +
                "ziMiCountdown=" + ziMiCountdown +
                '}';
    }
}
