/*
 * Holds the next free alarm ID as a plain value; it is filled in only through setAlramId and
 * printed by toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 * The next free alarm ID on the device.
 */
public class ZiMiAlarmGetNextAlarmIdResponse extends VendorCommonResponse {

    /**
     * This stays 0 until setAlramId is called, because nothing in this class reads it from the
     * reply.
     */
    private int alramId;

    public int getAlramId() {
        return alramId;
    }

    public void setAlramId(int alramId) {
        this.alramId = alramId;
    }

    @Override
    public String toString() {
        return "ZiMiAlarmGetNextAlarmIdResponse{" +
                "alramId=" + alramId +
                '}';
    }
}
