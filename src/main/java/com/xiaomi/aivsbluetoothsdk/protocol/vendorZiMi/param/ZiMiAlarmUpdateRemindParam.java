package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Replaces the reminder with the same ID on the device.
 */
public class ZiMiAlarmUpdateRemindParam extends VendorCommonParam {
    private ZiMiRemind remind;

    public ZiMiAlarmUpdateRemindParam(ZiMiRemind remind) {
        super(VendorZiMiCmd.ZIMI_ALARM_UPDATE_REMIND);
        this.remind = remind;
    }

    public ZiMiRemind getRemind() {
        return remind;
    }

    /**
     * The five-byte vendor header, then the reminder in its 10-byte layout followed by its comments (ZiMiRemind.getRawData).
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = remind.getRawData();
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
