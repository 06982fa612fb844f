package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Settings of the AI2000 speaker: the radio frequency (RCSP.AI2000_CONFIG_FM_FREQ), -1 when the
 * device did not report it.
 */
public class AI2000GetDeviceInfoResponse extends VendorCommonResponse {

    private int fmFrequency = -1;

    public int getFmFrequency() {
        return fmFrequency;
    }

    public void setFmFrequency(int fmFrequency) {
        this.fmFrequency = fmFrequency;
    }

    @Override
    public String toString() {
        return "AI2000GetDeviceInfoResponse{" +
                "fmFrequency=" + fmFrequency +
                '}';
    }
}
