package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the AI2000 radio frequency, in units of 100 kHz (e.g. 1017 for 101.7 MHz).
 */
public class AI2000SetFMParam extends VendorCommonParam {
    private int frequency;

    public AI2000SetFMParam(int frequency) {
        super(VendorJieLiCmd.COOWOO_AI200_SET_FM);
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * The five-byte vendor header, then the frequency as two bytes, big-endian.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = CHexConver.int2byte2(frequency);
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
