package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Asks the AI2000 speaker for its settings; bit n of mask asks for attribute n (RCSP.AI2000_CONFIG_*), -1 for all.
 */
public class AI2000GetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public AI2000GetDeviceInfoParam(int mask) {
        super(VendorJieLiCmd.COOWOO_AI200_GET_DEVICE_INFO);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /**
     * The five-byte vendor header, then the mask as four bytes, big-endian.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = CHexConver.intToBigBytes(mask);
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
