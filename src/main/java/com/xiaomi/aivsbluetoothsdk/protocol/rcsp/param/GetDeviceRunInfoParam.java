package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of the device run info request (opcode 9), attribute types as RCSP.ATTR_EDR_ADDR and the following. Bit n of mask asks for attribute type n; -1 asks for all. Sent as four bytes, big-endian.
 */
public class GetDeviceRunInfoParam extends BaseParam {
    private int mask;

    public GetDeviceRunInfoParam(int mask) {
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
        return "GetDeviceRunInfoParam{" +
                "mask=0x" + CHexConver.intToHexString(mask) +
                '}';
    }
}
