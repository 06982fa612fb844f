package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * Parameter of a JLS18 custom command (opcode 240): one custom opcode byte, then the payload.
 */
public class CustomCommonParam extends BaseParam {

    private int customOp;

    public CustomCommonParam(int customOp) {
        this.customOp = customOp;
    }

    public int getCustomOp() {
        return customOp;
    }

    /**
     * Payload after the custom opcode byte; subclasses build it from their fields, this class
     * takes what was set with setParamData.
     */
    protected byte[] getCustomData() {
        return super.getParamData();
    }

    /**
     * [customOp, payload...]; only the low 8 bits of the custom opcode are sent.
     */
    @Override
    public byte[] getParamData() {
        byte[] custom = getCustomData();
        int len = custom == null ? 0 : custom.length;
        byte[] data = new byte[1 + len];
        data[0] = (byte) customOp;
        if (len > 0) {
            System.arraycopy(custom, 0, data, 1, len);
        }
        return data;
    }

    @Override
    public String toString() {
        byte[] data = getParamData();
        return "CustomCommonParam{" +
                "customOp=" + customOp +
                ", paramData=" + CHexConver.byte2HexStr(data, data.length) +
                '}';
    }
}
