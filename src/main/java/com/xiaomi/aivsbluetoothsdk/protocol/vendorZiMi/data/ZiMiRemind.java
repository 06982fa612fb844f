/*
 * Holds one reminder's time, start date, repeat settings, tone index and optional comment bytes,
 * and turns them into two forms. One is an Android Parcel, written and read field by field in one
 * fixed order. The other is the byte array from getRawData: a 10-byte fixed header followed by the
 * comment bytes. Setters fill the fields before either form is produced, and RemindCreator
 * rebuilds an instance from a Parcel through the private constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class ZiMiRemind implements Parcelable {

    private int remindID;

    private int remindHour;

    private int remindMinute;

    private int startYear;

    private int startMonth;

    private int startDay;

    private int repeatTimes;

    private int weekMask;

    private int toneSeq;

    /**
     * Optional bytes that getRawData appends after the 10-byte header; null means nothing is
     * appended. The array is stored and returned as given, so later changes the caller makes to it
     * show up here.
     */
    private byte[] comments;

    public ZiMiRemind() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field in one of the two
     * without the other shifts every later value.
     */
    private ZiMiRemind(Parcel parcel) {
        this.remindID = parcel.readInt();
        this.remindHour = parcel.readInt();
        this.remindMinute = parcel.readInt();
        this.startYear = parcel.readInt();
        this.startMonth = parcel.readInt();
        this.startDay = parcel.readInt();
        this.repeatTimes = parcel.readInt();
        this.weekMask = parcel.readInt();
        this.toneSeq = parcel.readInt();
        this.comments = parcel.createByteArray();
    }


    public int describeContents() {
        return 0;
    }

    public byte[] getComments() {
        return this.comments;
    }

    /**
     * Packs the fields into 10 bytes: offset 0 remindID, 1 hour, 2 minute, 3–4 startYear as the
     * two bytes from CHexConver.int2byte2, 5 month, 6 day, 7 repeatTimes, 8 weekMask, 9 toneSeq.
     * Each one-byte field keeps only its low 8 bits, so 300 becomes 44.
     */
    public byte[] getRawData() {
        byte[] result = new byte[10];
        byte[] tmpData = new byte[]{(byte) this.remindID};
        System.arraycopy(tmpData, 0, result, 0, 1);
        tmpData = new byte[]{(byte) this.remindHour};
        System.arraycopy(tmpData, 0, result, 1, 1);
        tmpData = new byte[]{(byte) this.remindMinute};
        System.arraycopy(tmpData, 0, result, 2, 1);
        tmpData = CHexConver.int2byte2(startYear);
        System.arraycopy(tmpData, 0, result, 3, 2);
        tmpData = new byte[]{(byte) this.startMonth};
        System.arraycopy(tmpData, 0, result, 5, 1);
        tmpData = new byte[]{(byte) this.startDay};
        System.arraycopy(tmpData, 0, result, 6, 1);
        tmpData = new byte[]{(byte) this.repeatTimes};
        System.arraycopy(tmpData, 0, result, 7, 1);
        tmpData = new byte[]{(byte) this.weekMask};
        System.arraycopy(tmpData, 0, result, 8, 1);
        tmpData = new byte[]{(byte) this.toneSeq};
        System.arraycopy(tmpData, 0, result, 9, 1);
        // With comments present the result grows by their length, so 6 comment bytes give 16 bytes
        // in all. An empty array still yields a new 10-byte copy, and null returns the header
        // alone.
        if (this.comments != null) {
            byte[] comData = new byte[result.length + this.comments.length];
            System.arraycopy(result, 0, comData, 0, result.length);
            System.arraycopy(this.comments, 0, comData, result.length, this.comments.length);
            return comData;
        }
        return result;
    }

    public int getRemindHour() {
        return this.remindHour;
    }

    public int getRemindID() {
        return this.remindID;
    }

    public int getRemindMinute() {
        return this.remindMinute;
    }

    public int getRepeatTimes() {
        return this.repeatTimes;
    }

    public int getStartDay() {
        return this.startDay;
    }

    public int getStartMonth() {
        return this.startMonth;
    }

    public int getStartYear() {
        return this.startYear;
    }

    public int getToneSeq() {
        return this.toneSeq;
    }

    public int getWeekMask() {
        return this.weekMask;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public void setRemindID(int remindID) {
        this.remindID = remindID;
    }

    public void setRemindMinute(int remindMinute) {
        this.remindMinute = remindMinute;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setToneSeq(int toneSeq) {
        this.toneSeq = toneSeq;
    }

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }

    public String toString() {
        return "ZiMiRemind{" + ", remindID='" + this.remindID + "', remindHour='" + this.remindHour +
                "', remindMinute=" + this.remindMinute + "', startYear=" + this.startYear +
                "', startMonth=" + this.startMonth + "', startDay=" + this.startDay +
                "', repeatTimes=" + this.repeatTimes + "', weekMask=" + this.weekMask +
                "', toneSeq=" + this.toneSeq + "'}";
    }

    /**
     * This field order is the layout the Parcel constructor expects.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.remindID);
        parcel.writeInt(this.remindHour);
        parcel.writeInt(this.remindMinute);
        parcel.writeInt(this.startYear);
        parcel.writeInt(this.startMonth);
        parcel.writeInt(this.startDay);
        parcel.writeInt(this.repeatTimes);
        parcel.writeInt(this.weekMask);
        parcel.writeInt(this.toneSeq);
        // writeByteArray records null distinctly, so a null comments field comes back as null from
        // createByteArray.
        parcel.writeByteArray(this.comments);
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<ZiMiRemind> CREATOR = new ZiMiRemind.RemindCreator();

    /**
     * Builds instances from a Parcel through the private constructor; newArray only allocates an
     * array of the requested size with every element null.
     */
    static class RemindCreator implements Parcelable.Creator<ZiMiRemind> {
        public ZiMiRemind createFromParcel(Parcel parcel) {
            return new ZiMiRemind(parcel);
        }

        public ZiMiRemind[] newArray(int size) {
            return new ZiMiRemind[size];
        }
    }
}
