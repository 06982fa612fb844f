package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * Settings of the earphones: automatic play on wearing (RCSP.ONEMORE_CONFIG_AUTOPLAY), -1 when
 * the device did not report it.
 */
public class OneMoreGetDeviceInfoResponse extends VendorCommonResponse {

    private int autoPlay = -1;

    public int getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public String toString() {
        return "OneMoreGetDeviceInfoResponse{" +
                "autoPlay=" + autoPlay +
                '}';
    }
}
