/*
 * Carries one reply listing the device's stored alarms: a count, a flag for whether another reply
 * follows, and the alarm list, each stored by its setter without checks.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZiMiAlarm;

import java.util.List;

/**
 * 获取本地所闹钟的详细信息
 */
public class ZiMiAlarmGetAlarmsResponse extends VendorCommonResponse {

    private int number;         //闹钟个数
    private boolean isRemanent; //是否还有下一条数据回复
    /**
     * Null until set; the setter keeps the caller's list, not a copy.
     */
    private List<ZiMiAlarm> alarmList;

    public boolean getIsRemanent() {
        return isRemanent;
    }

    public int getNumber() {
        return number;
    }

    public List<ZiMiAlarm> getalarmList() {
        return alarmList;
    }

    public void setIsRemanent(boolean isRemanent) {
        this.isRemanent = isRemanent;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setalarmList(List<ZiMiAlarm> alarmList) {
        this.alarmList = alarmList;
    }

    @Override
    public String toString() {
        // Only the count and the flag are printed, each in single quotes; the alarm list is left
        // out.
        return "ZiMiAlarmGetAlarmsResponse{" +
                "number='" + number + '\'' +
                ", isRemanent='" + isRemanent + '\'' +
                '}';
    }
}
