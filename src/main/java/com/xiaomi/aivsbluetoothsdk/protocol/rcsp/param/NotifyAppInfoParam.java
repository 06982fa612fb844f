package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the app info notice (opcode 0x04): the phone platform of the app, 0 for Android.
 */
public class NotifyAppInfoParam extends BaseParam {
    private int platform;

    public NotifyAppInfoParam(int platform) {
        this.platform = platform;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * One byte; only the low 8 bits are sent.
     */
    @Override
    public byte[] getParamData() {
        return new byte[]{(byte) platform};
    }

    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length > 0) {
            platform = CHexConver.byteToInt(data[0]);
        }
    }

    @Override
    public String toString() {
        return "NotifyAppInfoParam{" +
                "platform=" + platform +
                '}';
    }
}
