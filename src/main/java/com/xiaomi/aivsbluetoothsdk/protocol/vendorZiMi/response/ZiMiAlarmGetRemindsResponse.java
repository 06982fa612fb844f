/*
 * Carries one reply listing the device's reminders: a count, a flag for whether another reply
 * follows, and the reminder list, each stored by its setter without checks.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiRemind;

import java.util.List;

/**
 * 获取提醒
 */
public class ZiMiAlarmGetRemindsResponse extends VendorCommonResponse {

    private int number;         //提醒个数
    private boolean isRemanent; //是否还有下一条回应
    /**
     * Null until set; the setter keeps the caller's list, not a copy.
     */
    private List<ZiMiRemind> remindList;

    public boolean getIsRemanent() {
        return isRemanent;
    }

    public int getNumber() {
        return number;
    }

    public List<ZiMiRemind> getRemindList() {
        return remindList;
    }

    public void setIsRemanent(boolean isRemanent) {
        this.isRemanent = isRemanent;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRemindList(List<ZiMiRemind> remindList) {
        this.remindList = remindList;
    }

    @Override
    public String toString() {
        // Only the count and the flag are printed, each in single quotes; the reminder list is
        // left out.
        return "ZiMiAlarmGetRemindsResponse{" +
                "number='" + number + '\'' +
                ", isRemanent='" + isRemanent + '\'' +
                '}';
    }
}
