package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the target info request (opcode 2), attribute types as RCSP.ATTR_TYPE_*. Bit n of mask asks for attribute type n; -1 asks for all. Sent as four bytes, big-endian.
 */
public class GetTargetInfoParam extends BaseParam {
    private int mask;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.intToBigBytes(mask);
    }

    @Override
    public void parsePacket(byte[] data) {
        mask = CHexConver.bytesToInt(data);
    }

    @Override
    public String toString() {
        return "GetTargetInfoParam{" +
                "mask=0x" + CHexConver.intToHexString(mask) +
                '}';
    }
}
