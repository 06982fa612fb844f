package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Asks the earphones for their settings; bit n of mask asks for attribute n (RCSP.ONEMORE_CONFIG_*), -1 for all.
 */
public class OneMoreGetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public OneMoreGetDeviceInfoParam(int mask) {
        super(VendorOneMoreCmd.ONEMORE_GET_DEVICEINFO);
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
