package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the set target info command (opcode 0x08): the attribute bytes, [len, type, value...] entries.
 */
public class SetTargetInfoParam extends BaseParam {
    private byte[] data;

    public SetTargetInfoParam(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getParamData() {
        return data == null ? null : data.clone();
    }

    @Override
    public void parsePacket(byte[] data) {
        data = data == null ? null : data.clone();
    }

    @Override
    public String toString() {
        return "SetTargetInfoParam{" +
                "data=" + (data == null ? "null" : CHexConver.byte2HexStr(data, data.length)) +
                '}';
    }
}
