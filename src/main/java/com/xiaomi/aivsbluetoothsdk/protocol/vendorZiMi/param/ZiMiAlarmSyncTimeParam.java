package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

import java.util.Calendar;

/**
 * Sets the device clock to the phone time.
 */
public class ZiMiAlarmSyncTimeParam extends VendorCommonParam {
    private long timeMillis;

    public ZiMiAlarmSyncTimeParam(long timeMillis) {
        super(VendorZiMiCmd.ZIMI_ALARM_SYNC_TIME);
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * The five-byte vendor header, then the local date and time.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = timeData(timeMillis);
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }

    /**
     * Year (two bytes, big-endian), month (1 to 12), day, hour, minute, second and day of week
     * (1 Sunday to 7 Saturday) of timeMillis in the phone's time zone.
     */
    private static byte[] timeData(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        byte[] data = new byte[8];
        System.arraycopy(CHexConver.int2byte2(calendar.get(Calendar.YEAR)), 0, data, 0, 2);
        data[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        data[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[5] = (byte) calendar.get(Calendar.MINUTE);
        data[6] = (byte) calendar.get(Calendar.SECOND);
        data[7] = (byte) calendar.get(Calendar.DAY_OF_WEEK);
        return data;
    }
}
