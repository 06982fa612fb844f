package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Creates an alarm on the device.
 */
public class ZiMiAlarmCreateAlarmParam extends VendorCommonParam {
    private ZiMiAlarm alarm;

    public ZiMiAlarmCreateAlarmParam(ZiMiAlarm alarm) {
        super(VendorZiMiCmd.ZIMI_ALARM_CREATE_ALARM);
        this.alarm = alarm;
    }

    public ZiMiAlarm getAlarm() {
        return alarm;
    }

    /**
     * The five-byte vendor header, then the alarm in its 14-byte layout followed by its comments (ZiMiAlarm.getRawData).
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = alarm.getRawData();
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
