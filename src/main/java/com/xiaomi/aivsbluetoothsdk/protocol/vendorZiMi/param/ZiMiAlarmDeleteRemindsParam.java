/*
 * Builds the payload of the delete-reminders command. The base class supplies the header for
 * ZIMI_ALARM_DELETE_REMINDS, and getParamData appends a count byte and then the IDs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Deletes reminders on the device by ID.
 */
public class ZiMiAlarmDeleteRemindsParam extends VendorCommonParam {
    /**
     * This holds the caller's array by reference, not a copy, so changes made to it after
     * construction appear in the next getParamData.
     */
    private int[] remindIds;

    public ZiMiAlarmDeleteRemindsParam(int[] remindIds) {
        super(VendorZiMiCmd.ZIMI_ALARM_DELETE_REMINDS);
        this.remindIds = remindIds;
    }

    public int[] getRemindIds() {
        return remindIds;
    }

    /**
     * The five-byte vendor header, then the number of IDs and the IDs, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // For IDs {3, 7} the body is 02 03 07, so the result is three bytes longer than the
        // header.
        byte[] body = idList(remindIds);
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }

    private static byte[] idList(int[] ids) {
        // A null array is sent as a zero count with no IDs, so the body is the single byte 00.
        int count = ids == null ? 0 : ids.length;
        byte[] data = new byte[1 + count];
        data[0] = (byte) count;
        for (int i = 0; i < count; i++) {
            // Each ID keeps only its low 8 bits, so ID 300 is sent as 44 (300 - 256).
            data[1 + i] = (byte) ids[i];
        }
        return data;
    }
}
