package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Asks for the stored reminders, count of them starting at index startIndex; the device says in its reply whether more follow.
 */
public class ZiMiAlarmGetRemindsParam extends VendorCommonParam {
    private int startIndex;
    private int count;

    public ZiMiAlarmGetRemindsParam(int startIndex, int count) {
        super(VendorZiMiCmd.ZIMI_ALARM_GET_REMINDS);
        this.startIndex = startIndex;
        this.count = count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getCount() {
        return count;
    }

    /**
     * The five-byte vendor header, then the start index and the count, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = new byte[]{(byte) startIndex, (byte) count};
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
