/*
 * Carries a countdown's status, its total length and its remaining time across Android Parcels,
 * with minutes and seconds kept as separate ints. The private parcel constructor reads the five
 * ints in the order writeToParcel writes them, so adding a field means changing both together. No
 * setter checks ranges or keeps the remaining time within the total, and values are stored exactly
 * as given.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ZiMiCountdown implements Parcelable {
    /**
     * 倒计时状态
     */
    private int countdownStatus;
    /**
     * 总的倒计时长 分钟
     */
    private int totalCountdownMinute;
    /**
     * 总的倒计时长(秒)
     */
    private int totalCountdownSecond;
    /**
     * 剩余的倒计时分钟数
     */
    private int countdownMinute;
    /**
     * 剩余的倒计时秒数
     */
    private int countdownSecond;


    /**
     * Reached only through CREATOR. Reads status, total minutes, total seconds, remaining minutes
     * and remaining seconds, in that order.
     */
    private ZiMiCountdown(Parcel in) {
        countdownStatus = in.readInt();
        totalCountdownMinute = in.readInt();
        totalCountdownSecond = in.readInt();
        countdownMinute = in.readInt();
        countdownSecond = in.readInt();
    }

    public ZiMiCountdown() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countdownStatus);
        dest.writeInt(totalCountdownMinute);
        dest.writeInt(totalCountdownSecond);
        dest.writeInt(countdownMinute);
        dest.writeInt(countdownSecond);
    }

    /**
     * Android requires this public static CREATOR field to rebuild countdowns from a Parcel.
     * newArray returns an array of nulls.
     */
    public static final Creator<ZiMiCountdown> CREATOR = new Creator<ZiMiCountdown>() {
        @Override
        public ZiMiCountdown createFromParcel(Parcel in) {
            return new ZiMiCountdown(in);
        }

        @Override
        public ZiMiCountdown[] newArray(int size) {
            return new ZiMiCountdown[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCountdownMinute() {
        return countdownMinute;
    }

    public int getCountdownSecond() {
        return countdownSecond;
    }

    public int getCountdownStatus() {
        return countdownStatus;
    }

    public int getTotalCountdownMinute() {
        return totalCountdownMinute;
    }

    public int getTotalCountdownSecond() {
        return totalCountdownSecond;
    }

    public void setCountdownMinute(int countdownMinute) {
        this.countdownMinute = countdownMinute;
    }

    public void setCountdownSecond(int countdownSecond) {
        this.countdownSecond = countdownSecond;
    }

    public void setCountdownStatus(int countdownStatus) {
        this.countdownStatus = countdownStatus;
    }

    public void setTotalCountdownMinute(int totalCountdownMinute) {
        this.totalCountdownMinute = totalCountdownMinute;
    }

    public void setTotalCountdownSecond(int totalCountdownSecond) {
        this.totalCountdownSecond = totalCountdownSecond;
    }

    /**
     * Gives a single-line dump of all five fields, labelled in the same order as the parcel
     * layout.
     */
    @Override
    public String toString() {
        return "CountdownStatus:"+countdownStatus+" totalCountdownMinute:"+totalCountdownMinute+" totalCountdownSecond:"+totalCountdownSecond+" countdownMinute:"+countdownMinute+" countdownSecond:"+countdownSecond;
    }
}
