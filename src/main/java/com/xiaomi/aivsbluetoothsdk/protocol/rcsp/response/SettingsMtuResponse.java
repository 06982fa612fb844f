package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Reply to the MTU setting (opcode 0x05): the MTU the device accepts, two bytes big-endian.
 */
@Deprecated
public class SettingsMtuResponse extends CommonResponse {
    private int mtu;

    public SettingsMtuResponse(int mtu) {
        this.mtu = mtu;
    }

    public int getMtu() {
        return mtu;
    }

    @Override
    public byte[] convertPacket() {
        return CHexConver.int2byte2(mtu);
    }

    @Override
    public String toString() {
        return "SettingsMtuResponse{" +
                "mtu=" + mtu +
                '}';
    }
}
