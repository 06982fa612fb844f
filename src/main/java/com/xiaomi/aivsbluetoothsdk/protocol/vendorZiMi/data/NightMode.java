/*
 * Carries the alarm clock's night mode, its status and its start and end hours, as a Parcelable so
 * it can pass between Android components. The three ints are written and read in the same fixed
 * order.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Night mode of the alarm clock: on (1) or off (0), and the hours it starts and ends.
 */
public class NightMode implements Parcelable {

    private int status;
    private int startTime;
    private int endTime;

    /**
     * All fields start at 0, so a fresh instance is off with both hours at 0.
     */
    public NightMode() {
    }

    /**
     * The reads must follow the order of writeToParcel: status, startTime, endTime. Swapping the
     * order on either side would put the values into the wrong fields.
     */
    private NightMode(Parcel in) {
        status = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable contract requires this field; it rebuilds single instances and arrays from a
     * Parcel.
     */
    public static final Creator<NightMode> CREATOR = new Creator<NightMode>() {
        @Override
        public NightMode createFromParcel(Parcel in) {
            return new NightMode(in);
        }

        @Override
        public NightMode[] newArray(int size) {
            // The array comes back filled with nulls, at the requested size.
            return new NightMode[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Stored as given, with no check that the hour is in range.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "NightMode{" +
                "status=" + status +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
