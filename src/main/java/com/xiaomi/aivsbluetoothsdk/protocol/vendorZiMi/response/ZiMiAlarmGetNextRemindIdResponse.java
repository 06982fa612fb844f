/*
 * Holds the next free reminder ID as a plain value; it is filled in only through setRemindId and
 * printed by toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * The next free reminder ID on the device.
 */
public class ZiMiAlarmGetNextRemindIdResponse extends VendorCommonResponse {

    /**
     * This stays 0 until setRemindId is called, because nothing in this class reads it from the
     * reply bytes.
     */
    private int remindId;

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    @Override
    public String toString() {
        return "ZiMiAlarmGetNextRemindIdResponse{" +
                "remindId=" + remindId +
                '}';
    }
}
