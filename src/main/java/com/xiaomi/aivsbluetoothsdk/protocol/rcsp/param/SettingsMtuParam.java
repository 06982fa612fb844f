package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the MTU setting (opcode 0x05): the MTU the phone asks for, two bytes big-endian.
 */
@Deprecated
public class SettingsMtuParam extends BaseParam {
    private int mtu;

    public SettingsMtuParam(int mtu) {
        this.mtu = mtu;
    }

    public int getMtu() {
        return mtu;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.int2byte2(mtu);
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length >= 2) {
            mtu = CHexConver.bytesToInt(data[0], data[1]);
        }
    }
}
