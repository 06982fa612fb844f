package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Asks the alarm clock for its settings. Bit n of mask asks for attribute n (RCSP.ZM_ALARM_ATTR_* and RCSP.ZM_TWS_ATTR_*); -1 asks for all.
 */
public class ZiMiAlarmGetDeviceInfoParam extends VendorCommonParam {
    private int mask;

    public ZiMiAlarmGetDeviceInfoParam(int mask) {
        super(VendorZiMiCmd.ZIMI_ALARM_GET_DEVICE_INFO);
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
